package com.brabetro.app.BrabeTro.ui;

import android.content.SharedPreferences;
import android.net.Uri;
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
import com.brabetro.app.BrabeTro.http.HttpHandlerTranslate;
import com.brabetro.app.BrabeTro.object.HttpInfoRequest;
import com.brabetro.app.BrabeTro.object.ListLanguages;
import com.brabetro.app.BrabeTro.object.Translate;

import java.nio.charset.Charset;
import java.util.Locale;

public class TranslateActivity extends WindowFloatingActivity implements AdapterView.OnItemSelectedListener {
	// Constants
	private static final String TAG = "TranslateActivity";
	/**
	 * Each of the two spinners fires one selection callback when first laid out. Those two are
	 * skipped so they do not count as user changes.
	 */
	private static final int NO_OF_EVENTS = 2;
	// Widgets	
	private WebView webView;
	private Spinner mSpinnerSourceLanguage;
	// Variables	
	private String sourceLang, targetLang;
	/**
	 * This array is parallel to vLanguage: the entry at a given index is the code of the language
	 * shown at that index.
	 */
	private String[] vCodeLanguage;
	private String[] vLanguage;
	private Translate mTranslate;
	// AuxVars
	private int mSpinnerInitCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load languages
		loadTranslateConfig();    	
		// Data inflater
		mTranslate = new Translate(this);
		
		/* Recuperando las preferencias */
		SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		/* Se definen los codigos de idiomas por defecto */
		sourceLang = "auto";
		// Uses the stored preference, or else the device language code, such as "en".
		targetLang = mSharedPrefs.getString(getResources().getString(R.string.translation_language_default_preference_key), Locale.getDefault().getLanguage());

		/* Idiomas Origen/Destino Adapter */
		ArrayAdapter<String> mAdapterLanguages = new SpinnerAdapter(this, R.layout.simple_spinner_item, vLanguage);
		// One adapter serves both spinners, so a position means the same language in each.
		mAdapterLanguages.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		
		/* Idioma Origen */
		mSpinnerSourceLanguage = (Spinner) mContentView.findViewById(R.id.spnLangSrc);
		mSpinnerSourceLanguage.setAdapter(mAdapterLanguages);
		// Se agrega el escucha para los clicks sobre el menu
		mSpinnerSourceLanguage.setOnItemSelectedListener(this);
		        
        /* Idioma Destino */
        Spinner mSpinnerDestinationLanguage = (Spinner) mContentView.findViewById(R.id.spnLangDst);
        mSpinnerDestinationLanguage.setAdapter(mAdapterLanguages);
        // Preselects the entry whose code equals targetLang.
        mSpinnerDestinationLanguage.setSelection(Use.indexOfString(vCodeLanguage, targetLang));
        // Se agrega el escucha para los clicks sobre el menu
        mSpinnerDestinationLanguage.setOnItemSelectedListener(this);
                
        // Set Up WebView 
		webView = (WebView) mContentView.findViewById(R.id.bodyContent);
		webView.setBackgroundResource(R.color.transparent);
		webView.getSettings().setDefaultFontSize(textSizeData);
		webView.getSettings().setBuiltInZoomControls(false);
				
		/* Mostrar el tiempo que se ejecuto el metodo OnCreate, para verificar optimizaciones */
		double elapsedTimeMillis = (System.nanoTime() - startTime)/1E06;
		Log.d(TAG, "Tiempo: "+ elapsedTimeMillis +"(ms)");
		
		// Do Google Translate HTTP Request
		request();
	}
    
    @Override
    public void onDestroy() {
    	Log.d(TAG, "onDestroy");
    	// The view is detached from its parent before destroy(), so the hierarchy no longer holds
    	// a destroyed WebView.
    	if(webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if(parent != null) {
                parent.removeView(webView);   
            }
            webView.removeAllViews();
            webView.destroy();
        }
    	super.onDestroy();
    }
    
    // Interface
    
	/**
	 ********* Interface OnItemSelectedListener *********
	 * Cuando se cambie el idioma origen o destino; se ignoran los eventos iniciales de los spinners */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (mSpinnerInitCount < NO_OF_EVENTS) {
			mSpinnerInitCount++;
		}else {
			Log.d(TAG, "onItemSelected");
			// The two spinners are told apart by view id. The item id is used as an index into
			// vCodeLanguage, so it must equal the position in vLanguage.
			if(parent.getId()==mSpinnerSourceLanguage.getId())
            	sourceLang = vCodeLanguage[(int) parent.getItemIdAtPosition(pos)];
            else
            	targetLang = vCodeLanguage[(int) parent.getItemIdAtPosition(pos)];  
			mContentView.startAnimation(mContentOutAnimation);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}
    
    /** Metodo encargado de Inicializar los ajustes relativos al Traductor */
    private void loadTranslateConfig() {
    	ListLanguages mListLanguages = new ListLanguages(this);
    	mListLanguages.loadLanguages();
    	vCodeLanguage = mListLanguages.getCodes();
    	vLanguage = mListLanguages.getLanguages();
    }

	@Override
	protected void request() {	
		new HttpHandlerTranslate(){
			@Override
			public void onResponse(String result) {
				Log.d(TAG, "PostExecute Request");
				/* Guardando la cadena fuente y destino para mostrarlas en la vista */
				mTranslate.setTranslate(result);
				
				/* Se detecta si viene un codigo de Lenguaje valido */
		    	int index_lang = Use.indexOfString(vCodeLanguage, mTranslate.getLangSrc()); 
		    	// The header is shown and the source spinner synced only when the detected code is
		    	// one of the listed languages.
		    	if(index_lang >= 0) {
		    		if(!sourceLang.equals(mTranslate.getLangSrc())) {
		    			mSpinnerSourceLanguage.setSelection(Use.indexOfString(vCodeLanguage, mTranslate.getLangSrc()));		
		    			// Later requests send the detected code as sl instead of "auto".
		    			sourceLang = mTranslate.getLangSrc();
		    		}
		    		mLayoutHeader.setVisibility(View.VISIBLE);
		    	}
		    	else {  			    		
		    		mLayoutHeader.setVisibility(View.GONE);
		    	}
	            
		    	/* Estableciendo la copia del resultado sobre vista */
		    	webView.loadUrl("about:blank");
		    	webView.setWebViewClient(new WebViewClient(){
		    	    @Override
		    	    public void onPageFinished(WebView view, String url){
		    	    	Log.d(TAG, "onPageFinished");
		    	    	if(!url.contains("about:blank")) {
		    	    		/* Se modifica el scrooll para que se muestre al inicio de la pagina */
		    				webView.scrollTo(0, 0);

		    				/* Ocultando la vista de carga con animacion */
		    				mLoadingView.startAnimation(mLoadingOutAnimation);	
		    			}
		    	    }
		    	});		    	
				// The charset in the MIME type keeps non-ASCII text intact. Base64 keeps '%' and '#' in
				// the HTML from being read as URL escapes or the start of a fragment.
				webView.loadData(Base64.encodeToString(mTranslate.getHtmlTranslation().getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");        			
			}
			@Override
			public void onInit() {
				Log.d(TAG, "PreExecute Request");
				/* Visualizando la vista de carga con pequeño retardo que asegure
                 * que todo el proceso este visible inicialment */
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run()  {
						show = SHOW_PROGRESS_BAR;
						/* Visualizacion de la pagina de carga */
						mLoadingView.startAnimation(mLoadingInAnimation);
						mLoadingView.setVisibility(View.VISIBLE);
					}
				}, 10L);				
			}
			@Override
			public HttpInfoRequest getHttpInfoRequest() {
				Log.d(TAG, "Execute Request");
				String baseUrl = "https://translate.google.com/";
				String path = "translate_a/t";
				String method = "POST";
				// Prepara la llamada...
				String params =
						"client=qlt" +
						"&sl=" + sourceLang +
						"&tl=" + targetLang +
						"&hl=" + targetLang +
						"&ie=UTF-8&oe=UTF-8" +
						"&q=" + Uri.encode(clip);
				return (new HttpInfoRequest(baseUrl, path, params, method, clip));
			}
		}.execute();	
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.dialog_translate_overlay_4;
	}

	@Override
	protected String getTextShare() {
		return mTranslate.getTxtTranslation();
	}    
}
