/*
 * Shows a web search panel as a window over other apps, kept on screen only while the activity is
 * in the foreground. onCreate reads the text from either a text/html share intent or a "clip"
 * extra, and sets up a language spinner from two resource arrays and a saved preference. It also
 * inflates the dialog and a progress bar, then adds an empty FrameLayout to WindowManager at the
 * bottom of the screen. request() loads a page, and its WebViewClient swaps the progress bar into
 * that frame when a page starts and the dialog when it finishes. Pausing, touching outside, back
 * or menu, or the share icon finishes the activity, and onDestroy then removes the window and
 * destroys the web view.
 */
package com.brabetro.app.BrabeTro.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.adapter.SpinnerAdapter;
import com.brabetro.app.BrabeTro.common.Use;
import com.brabetro.app.BrabeTro.object.Translate;

import java.util.Locale;

public class DialogSearchOverlayActivity extends Activity implements View.OnTouchListener, AdapterView.OnItemSelectedListener,
		View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener{
	
	private Context mContext;
	
	/**
	 * Display names for the spinner; abbr_languages is a parallel array, so the entry at index i
	 * in one matches the entry at index i in the other.
	 */
	private String[] languages;
	private String[] abbr_languages;
	/**
	 * Language code of the current spinner choice, seeded from the saved default or the device
	 * language.
	 */
	private String lang_selected;
	
	private SharedPreferences sPreferences;
	
	private ViewGroup mParentView;
	private WindowManager mWindowManager;
	
	private Translate mTranslate;
	
	private String clip;
	private View mViewDialogSearch, mViewProgressBar;
	private LinearLayout llHeader;
	private Spinner mSpinnerLangDestination;
	private ImageView mBtnShare;
	private WebView mWebviewSearch;
		
	//Tamaño de texto
	private final int SMALL = android.R.style.TextAppearance_Small;
	private final int MEDIUM = android.R.style.TextAppearance_Medium;
	private final int LARGE = android.R.style.TextAppearance_Large;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Log.d("DIALOG_TRANSLATE", "onCreate");

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// Only ACTION_SEND with type text/html takes EXTRA_TEXT; a send of any other type leaves
		// clip null, and every other action reads the "clip" extra instead.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.equals("text/html")) {
			    clip = intent.getStringExtra(Intent.EXTRA_TEXT);
			}
		}else{
			clip = intent.getStringExtra("clip"); 
		}
			
		mContext = this;
		
		mTranslate = new Translate(this);
		
		languages = getResources().getStringArray(R.array.google_languages);
		abbr_languages = getResources().getStringArray(R.array.google_languages_values);
		
		SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The device language code is the fallback, so it must be one of the codes in
		// abbr_languages for the spinner to find a matching entry.
		lang_selected = mSharedPrefs.getString(getResources().getString(R.string.translation_language_default_preference_key), Locale.getDefault().getLanguage());
		
		//Inflater
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewDialogSearch = inflater.inflate(R.layout.dialog_search_overlay, null);
		// Runs onGlobalLayout after each layout pass of the dialog so its height can be capped.
		mViewDialogSearch.getViewTreeObserver().addOnGlobalLayoutListener(this);
		
		mViewProgressBar = inflater.inflate(R.layout.progress_bar, null);
		mViewProgressBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_fast));
		
		llHeader = (LinearLayout) mViewDialogSearch.findViewById(R.id.llHeader);

		ArrayAdapter<String> mAdapterLangDestination = new SpinnerAdapter(this, R.layout.simple_spinner_item, languages);
		mAdapterLangDestination.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		
		mSpinnerLangDestination = (Spinner) mViewDialogSearch.findViewById(R.id.spnLangDst);
				
		mSpinnerLangDestination.setAdapter(mAdapterLangDestination);
		// Preselects the position of the saved code in abbr_languages, which is also the position
		// of its display name in languages.
		mSpinnerLangDestination.setSelection(Use.indexOfString(abbr_languages, lang_selected));
		mSpinnerLangDestination.setOnItemSelectedListener(this);
		
		//acceder a preferencias
		String textSize = sPreferences.getString(getResources().getString(R.string.dialog_text_size_preference_key), "MEDIUM");
		
		if(textSize.equals("SMALL")){
		}else if(textSize.equals("MEDIUM")){
		
		}else if(textSize.equals("LARGE")){
		}
		
		mWebviewSearch = (WebView) mViewDialogSearch.findViewById(R.id.webviewSearch);
		mWebviewSearch.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		mWebviewSearch.setVerticalScrollBarEnabled(false);
		mWebviewSearch.setHorizontalScrollBarEnabled(false);
		
		WebSettings webSettings = mWebviewSearch.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);		
		webSettings.setJavaScriptEnabled(true);
		
		mBtnShare = (ImageView) mViewDialogSearch.findViewById(R.id.ivShareBtn);
		mBtnShare.setOnClickListener(this);
		
		// Being non-focusable, the window takes no input focus; FLAG_WATCH_OUTSIDE_TOUCH delivers
		// ACTION_OUTSIDE to the frame for touches outside it, which onTouch uses to close.
		int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		
		WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				flags,
				PixelFormat.TRANSLUCENT);
		
		mWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		
		// The frame is the only view added to WindowManager and starts empty; request()'s client
		// fills it with either the progress bar or the dialog.
		mParentView = new FrameLayout(this);
		mParentView.setOnTouchListener(this);
		
		mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(mParentView, mWindowParams);		
		
		//Llamada al webview y mostrar progreso
		request();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DIALOG_TRANSLATE", "onDestroy");
		
		// The window and its web view must be released explicitly, because views added to
		// WindowManager are not torn down with the activity.
		mParentView.removeAllViews();
		mWindowManager.removeView(mParentView);
		mWebviewSearch.destroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("DIALOG_TRANSLATE", "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("DIALOG_TRANSLATE", "onStop");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("DIALOG_TRANSLATE", "onPause");
		// Finishing here closes the overlay as soon as the activity leaves the foreground, which
		// leads to onDestroy releasing the window.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("DIALOG_TRANSLATE", "onResume");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_OUTSIDE is consumed; other events return false and follow normal dispatch.
		switch (event.getAction()) {
			case MotionEvent.ACTION_OUTSIDE:
				finish();
				return true;
		}
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		// The item id from the adapter is the index into abbr_languages, and the field is only
		// rewritten when the code changes.
		if (!lang_selected.equals(abbr_languages[(int)parent.getItemIdAtPosition(pos)])){
			lang_selected = abbr_languages[(int)parent.getItemIdAtPosition(pos)];
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onClick(View view) {
    	switch(view.getId()){
	    	case R.id.ivShareBtn:
	    		finish();
	    		break;
    	}
	}
	
	@Override
	public void onGlobalLayout() {
		// Example: on a 1920 px tall screen the limit is 960, so a dialog measured at 1200 px gets
		// 960 written into its layout params.
		int height = Use.getScreenHeight((Activity) mContext);
		if(mViewDialogSearch.getHeight() > height/2){
			ViewGroup.LayoutParams paramsTranslate = mViewDialogSearch.getLayoutParams();
			paramsTranslate.height = height/2;
		}
	}

	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		Log.d("DIALOG", "Detectada pulsación de un botón");
        // Back and menu finish the activity, but the event is still passed on to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (iKeyCode)
            {
	            case KeyEvent.KEYCODE_BACK:
	            case KeyEvent.KEYCODE_MENU:
	            	Log.d("DIALOG", "Destruyendo...");
	            	finish();
	            	break;   
            }
        }
        return super.onKeyDown(iKeyCode, event);
	}
	
	public void request(){
		mWebviewSearch.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("SEARCH", "onPageStarted");
				// Clearing the frame first removes the dialog left from an earlier page, so only
				// the progress bar shows while loading.
				mParentView.removeAllViews();
				mParentView.addView(mViewProgressBar);
			}
		
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("SEARCH", "onPageFinished");
				mParentView.removeView(mViewProgressBar);
				// A page can report finished more than once (redirects, frames). The dialog is added
				// only while it has no parent, as addView would throw IllegalStateException.
				if (mViewDialogSearch.getParent() == null) {
					mParentView.addView(mViewDialogSearch);
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("SEARCH", "shouldOverrideUrlLoading");
				// Loading the link in this same web view keeps navigation inside the overlay;
				// returning true tells WebView the app has handled the URL.
				view.loadUrl(url);
				return true;
			}
		});
		// The start page is a fixed address that does not depend on clip or lang_selected.
		mWebviewSearch.loadUrl("http://www.google.com");
	}
}
