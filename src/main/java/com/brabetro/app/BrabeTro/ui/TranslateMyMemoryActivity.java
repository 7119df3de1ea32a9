/*
 * Shows a floating translation of the text in clip, fetched from the MyMemory web API, with two
 * spinners to pick the source and target language. onCreate loads the language codes and names,
 * starts with source "auto" and the saved default target (or the device language), then calls
 * request(). The response handler of request() stores the parsed result in mTranslate, moves the
 * source spinner to the detected language and renders the HTML translation in the WebView. A
 * language picked after setup updates sourceLang or targetLang and starts mContentOutAnimation.
 */
package com.brabetro.app.BrabeTro.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.adapter.SpinnerAdapter;
import com.brabetro.app.BrabeTro.common.Use;
import com.brabetro.app.BrabeTro.http.HttpHandlerTranslateMyMemory;
import com.brabetro.app.BrabeTro.object.HttpInfoRequest;
import com.brabetro.app.BrabeTro.object.ListLanguages;
import com.brabetro.app.BrabeTro.object.TranslateMyMemory;

import java.nio.charset.Charset;
import java.util.Locale;

public class TranslateMyMemoryActivity extends WindowFloatingActivity implements AdapterView.OnItemSelectedListener {
	private static final String TAG = "TransMyMemoryActivity";
	/**
	 * Set to 2 because both spinners share this listener and each reports one selection while
	 * being set up.
	 */
	private static final int NO_OF_EVENTS = 2;

	/**
	 * Counts ignored setup selections; once it reaches NO_OF_EVENTS it stops growing and every
	 * later selection is handled.
	 */
	private int mSpinnerInitCount = 0;
	private WebView webView;
	private Spinner mSpinnerSourceLanguage;
	/**
	 * vCodeLanguage and vLanguage are read by the same index: the name in vLanguage at a row
	 * belongs to the code in vCodeLanguage at that row.
	 */
	private String[] vCodeLanguage;
	private String[] vLanguage;

	private String sourceLang;
	private String targetLang;

	private TranslateMyMemory mTranslate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the adapter below, which is built from vLanguage.
		loadTranslateConfig();
		mTranslate = new TranslateMyMemory(this);

		SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		sourceLang = "auto";
		// The target comes from the stored preference, falling back to the device locale's
		// language code, e.g. "es".
		targetLang = mSharedPrefs.getString(getResources().getString(R.string.translation_language_default_preference_key), Locale.getDefault().getLanguage());

		ArrayAdapter<String> mAdapterLanguages = new SpinnerAdapter(this, R.layout.simple_spinner_item, vLanguage);
		mAdapterLanguages.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		mSpinnerSourceLanguage = (Spinner) mContentView.findViewById(R.id.spnLangSrc);

		mSpinnerSourceLanguage.setAdapter(mAdapterLanguages);
		mSpinnerSourceLanguage.setOnItemSelectedListener(this);

		Spinner mSpinnerDestinationLanguage = (Spinner) mContentView.findViewById(R.id.spnLangDst);

		mSpinnerDestinationLanguage.setAdapter(mAdapterLanguages);
		// Preselects the target row by looking up targetLang in vCodeLanguage.
		mSpinnerDestinationLanguage.setSelection(Use.indexOfString(vCodeLanguage, targetLang));
		mSpinnerDestinationLanguage.setOnItemSelectedListener(this);


		webView = (WebView) mContentView.findViewById(R.id.bodyContent);
		webView.setBackgroundResource(R.color.transparent);
		webView.getSettings().setDefaultFontSize(textSizeData);
		webView.getSettings().setBuiltInZoomControls(false);

		Log.d(TAG, "Tiempo: " + (System.nanoTime() - startTime) / 1000000d + "(ms)");
		request();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		if (webView != null) {
			// Detaches the WebView from its parent before destroy() so the view tree no longer
			// holds it.
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// The first selection events come from the spinners' initial setup
		if (mSpinnerInitCount < NO_OF_EVENTS) {
			mSpinnerInitCount++;
		} else {
			Log.d(TAG, "onItemSelected");
			if (parent.getId() == mSpinnerSourceLanguage.getId()) {
				// The row's item id is used as the index into vCodeLanguage, so the stored code
				// matches the name shown at that row.
				sourceLang = vCodeLanguage[(int) parent.getItemIdAtPosition(pos)];
			} else {
				targetLang = vCodeLanguage[(int) parent.getItemIdAtPosition(pos)];
			}
			// sourceLang and targetLang now hold the new pick for any later call to request().
			mContentView.startAnimation(mContentOutAnimation);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	private void loadTranslateConfig() {
		ListLanguages mListLanguages = new ListLanguages(this);
		mListLanguages.loadLanguages();
		vCodeLanguage = mListLanguages.getCodes();
		vLanguage = mListLanguages.getLanguages();
	}

	@Override
	protected void request() {
		new HttpHandlerTranslateMyMemory() {
			@Override
			public void onResponse(String result) {
				Log.d(TAG, "PostExecute Request");
				mTranslate.setTranslate(result);
				// A negative index means the detected source code is not in the language list, and
				// the header is then hidden.
				int index_lang = Use.indexOfString(vCodeLanguage, mTranslate.getLangSrc());
				if (index_lang >= 0) {
					// Only moves the source spinner when the detected language differs from
					// sourceLang, e.g. when "auto" is replaced by the code MyMemory reports.
					if (!sourceLang.equals(mTranslate.getLangSrc())) {
						mSpinnerSourceLanguage.setSelection(Use.indexOfString(vCodeLanguage, mTranslate.getLangSrc()));
						sourceLang = mTranslate.getLangSrc();
					}
					mLayoutHeader.setVisibility(View.VISIBLE);
				} else {
					mLayoutHeader.setVisibility(View.GONE);
				}
				// Blanks the WebView first; the client set next ignores the finish of this
				// about:blank load, so only the finish of the translation load scrolls to the top
				// and fades the loading view out.
				webView.loadUrl("about:blank");
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						Log.d(TAG, "onPageFinished");
						if (!url.contains("about:blank")) {
							webView.scrollTo(0, 0);
							mLoadingView.startAnimation(mLoadingOutAnimation);
						}
					}
				});
				// Base64 keeps '%' and '#' in the HTML from being read as URL escapes or a fragment.
				webView.loadData(Base64.encodeToString(mTranslate.getHtmlTranslation().getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
			}

			@Override
			public void onInit() {
				Log.d(TAG, "PreExecute Request");
				Log.d(TAG, "Height WebView: " + webView.getHeight());

				// Shows the progress view 10 ms after onInit, posted through a Handler created
				// here.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						show = SHOW_PROGRESS_BAR;
						mLoadingView.startAnimation(mLoadingInAnimation);
						mLoadingView.setVisibility(View.VISIBLE);
					}
				}, 10);
			}

			@Override
			public HttpInfoRequest getHttpInfoRequest() {
				Log.d(TAG, "Execute Request");
				String url = "https://api.mymemory.translated.net/";
				String path = "get";
				String method = "GET";
				// With sourceLang "auto" and targetLang "es" the pair is "langpair=auto%7Ces", %7C
				// being the encoded '|'; the text itself is passed separately to HttpInfoRequest
				// as clip.
				String parameters = "langpair=" + sourceLang + "%7C" + targetLang + "&mt=1&de=" + Use.getPrimaryEmail(mContext);

				return new HttpInfoRequest(url, path, parameters, method, clip);
			}
		}.execute();
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.dialog_translate_overlay_4;
	}

	@Override
	protected String getTextShare() {
		// Shares the plain-text form of the translation rather than the HTML shown in the WebView.
		return mTranslate.getTxtTranslation();
	}
}
