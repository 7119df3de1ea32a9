/*
 * Shows a Wikipedia article for the text in clip in a floating window, with a spinner of the
 * languages the article exists in. request() queries the MediaWiki API at the current url for page
 * info, thumbnail, wikitext, language links and the site's languages. Its response handler parses
 * the JSON into mWikipedia, fills the spinner and renders mWikipedia's HTML in the WebView.
 * Picking another language sets url to that language's wiki and clip to the translated title, then
 * starts mContentOutAnimation.
 */
package com.brabetro.app.BrabeTro.ui;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.adapter.SpinnerAdapter;
import com.brabetro.app.BrabeTro.http.HttpHandler2;
import com.brabetro.app.BrabeTro.object.HttpInfoRequest;
import com.brabetro.app.BrabeTro.object.Wikipedia;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class WikipediaActivity extends WindowFloatingActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private static final String TAG = "WikipediaActivity";

	private WebView webView;
	private Wikipedia mWikipedia;
	private Spinner mSpinnerLangDestination;

	/**
	 * Base address of the wiki to query; onItemSelected switches it to another language's wiki.
	 */
	private String url = "";
	/**
	 * Spinner position of the shown article's language, set from each response; a selection at
	 * this position is ignored.
	 */
	private int selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mWikipedia = new Wikipedia(this);
		webView = (WebView) mContentView.findViewById(R.id.bodyContent);
		webView.setBackgroundResource(R.color.transparent);
		// Scripts are off and nothing is cached, so each article is loaded fresh; images still
		// load from the network.
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultFontSize(textSizeData);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);

		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setGeolocationEnabled(false);
		webView.getSettings().setNeedInitialFocus(false);
		webView.getSettings().setSaveFormData(false);
		webView.setLongClickable(true);

		mSpinnerLangDestination = (Spinner) mContentView.findViewById(R.id.spnLangDst);
		mSpinnerLangDestination.setOnItemSelectedListener(this);

        request();
	}

	@Override
	public void onDestroy() {
		// Detaches the WebView before destroy() so its parent no longer holds it.
		if (webView != null) {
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
		Log.d(TAG, "onItemSelected");
		if (selected != pos) {
			Log.d(TAG, "onItemSelected selected != pos");
			url = "https://" + mWikipedia.getAbbrLanguage((int)parent.getItemIdAtPosition(pos)) + ".wikipedia.org/";
			// clip now holds the article title in the new language, which getHttpInfoRequest sends
			// after titles=.
			clip = mWikipedia.getTransTitle((int)parent.getItemIdAtPosition(pos));
			mContentView.startAnimation(mContentOutAnimation);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void request() {
		new HttpHandler2() {
			@Override
			public void onResponse(String result) {
				Log.d(TAG, "PostExecute Request");
				mWikipedia.parseJson(result);
				selected = mWikipedia.getPositionLanguage();

				// The adapter is rebuilt from each response because the language list depends on
				// the article.
				ArrayAdapter<String> mAdapterLangDestination = new SpinnerAdapter(mContext, R.layout.simple_spinner_item, mWikipedia.getLanguages());
				mAdapterLangDestination.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
				mSpinnerLangDestination.setAdapter(mAdapterLangDestination);

				// A selection callback at this position matches selected and so is ignored.
				mSpinnerLangDestination.setSelection(selected);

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
				// The about:blank load above clears the old article. Only the finish of this load
				// hides the loading view. Base64 keeps '%' and '#' in the article from being read as
				// URL escapes or a fragment.
				webView.loadData(Base64.encodeToString(mWikipedia.getContent().getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
			}

			@Override
			public void onInit() {
				Log.d(TAG, "PreExecute Request");
				// Shows the loading view before the request runs; onPageFinished of the article
				// load fades it out.
				show = SHOW_PROGRESS_BAR;
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.startAnimation(mLoadingInAnimation);
			}

			@Override
			public HttpInfoRequest getHttpInfoRequest() {
				Log.d(TAG, "Execute Request");
				String url = WikipediaActivity.this.url;
				String path = "w/api.php";
				String method = "GET";

				// "%7C" is the URL-encoded '|' between multiple values. Spaces in the title become
				// underscores, e.g. "New York" becomes "New_York", and the title is URL-encoded.
				String parameters ="action=query&prop=info%7Cpageimages%7Crevisions%7Clanglinks&rvprop=content&inprop=url&llprop=langname&lllimit=500&meta=siteinfo&siprop=languages&piprop=thumbnail&pithumbsize=256&format=json&redirects=&titles=";
				// The fixed query asks for up to 500 language links and a thumbnail up to 256
				// pixels, and redirects makes the API follow redirect pages to their target; the
				// encoded title goes after titles=.
				try {
					// UTF-8 is a charset every Java platform must support, so the catch is not
					// reached in practice.
					parameters += URLEncoder.encode(clip.replace(" ", "_"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The last argument is the underscored title without URL encoding.
				return new HttpInfoRequest(url, path, parameters, method, clip.replace(" ", "_"));
			}
		}.execute();
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.dialog_wikipedia_overlay_3;
	}

	@Override
	protected String getTextShare() {
		// Shares the article URL read from the parsed response.
		return mWikipedia.getUrl();
	}
}
