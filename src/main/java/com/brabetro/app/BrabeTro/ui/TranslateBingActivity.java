package com.brabetro.app.BrabeTro.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brabetro.app.BrabeTro.R;

public class TranslateBingActivity extends WindowFloatingActivity {
	// Constants
	private static final String TAG = "TranslateBingActivity";
	// Animaciones
	private Animation mLineProgressInAnimation;
	// Widgets
	private ProgressBar progressBar;
	private WebView webView;
	private ImageView btnBack, btnForward;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	/* Cargando Animaciones */
    	mLineProgressInAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_from_topleft_to_bottomright);
    	
    	/* Inicia los botones Back y Forward */
        btnBack = (ImageView) mContentView.findViewById(R.id.ivbackBtn);
        // Both buttons share this activity's onClick.
        btnBack.setOnClickListener(this);
        btnForward = (ImageView) mContentView.findViewById(R.id.ivForwardBtn);
        btnForward.setOnClickListener(this);
        
        // Inflating ProgressBar
        progressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);
        
    	// WebView
        webView = (WebView) mContentView.findViewById(R.id.bodyContent);
		webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				Log.d(TAG, "Visibility: " + visibility);
			}
		});        
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		webSettings.setDisplayZoomControls(false);
		// JavaScript is needed by the translator page and by the javascript: scroll call in
		// onPageFinished.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBlockNetworkImage(false);
        
        /* Se hace la peticion del Traductor */
    	request();
    }
    
    @Override
    public void onDestroy() {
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
	
	/** Navegacion atras/adelante con los botones de la cabecera */
	@Override
	 public void onClick(View v) {
		 switch(v.getId()) {
	    	case (R.id.ivbackBtn):
	    		if(webView.canGoBack()) webView.goBack();
	    		break;
	    	case (R.id.ivForwardBtn):
	    		if(webView.canGoForward()) webView.goForward();
	    		break; 
		 }
		 // Called for every click, so the base class still handles its own buttons.
		 super.onClick(v);
	}
	
	@Override
	protected void request() {
		/* Visualizacion de la pagina de carga */
		show = SHOW_PROGRESS_BAR;
		mLoadingView.startAnimation(mLoadingInAnimation);
		mLoadingView.setVisibility(View.VISIBLE);
		
		/* Cliente para manenjar el progreso de la carga de la pagina */
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100.
                progressBar.setProgress(progress);
            }
		});
		
		/* Cliente web */
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The bar is shown only when getOriginalUrl() is non-null; in the other case the
				// loading view covers the page.
				if(webView.getOriginalUrl() != null) {
					Log.d(TAG, "Muestro progressBar");
					progressBar.startAnimation(mLineProgressInAnimation);
					progressBar.setVisibility(View.VISIBLE);
				}
				Log.d(TAG, "onPageStarted");
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);			
				
				/* Se verifica si se puede navegar atras o adelante */
				if(webView.canGoBack())
					btnBack.setImageResource(R.drawable.ic_action_back);
		    	else
		    		btnBack.setImageResource(R.drawable.ic_action_back_disabled);
		    	if (webView.canGoForward())
		    		btnForward.setImageResource(R.drawable.ic_action_forward);
		    	else
		    		btnForward.setImageResource(R.drawable.ic_action_forward_disabled);
		    	
				// The 500 ms delay lets the bar be seen at full before it hides.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run()  {
						progressBar.setVisibility(View.INVISIBLE);
					}
				}, 500L);
		    	
		    	/* Ocultando la vista de carga con animacion */
				if(mLoadingView.getVisibility()==View.VISIBLE)
					mLoadingView.startAnimation(mLoadingOutAnimation);
				
				Log.d(TAG, "onPageFinished");
				/* Si la primera pagina (la del traductor) aun no tiene ancla, se desplaza a la traduccion y se
				 * recarga con el ancla; las paginas abiertas despues no se tocan */				
				if(!url.contains("#") && !webView.canGoBack()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run()  {
							Log.d(TAG, "Execute Anchor");
							webView.loadUrl("javascript:document.getElementById('TranslationOutputDiv')" +
									".scrollIntoView()");
							/* Se construye la URL para traducir solo el texto a traducir */
							String baseUrl = "https://www.bing.com/translator?from=&to=es&text=";
							String urlTrad = baseUrl + Uri.encode(clip);
							webView.loadUrl(urlTrad+"#TranslationOutputDiv");
						}
					}, 400L);
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				Log.d(TAG, "shouldOverrideUrlLoading");
				/* Se estable la url en el navegador */
				view.loadUrl(url);
		        return true;
		     }
		});
		
		/* Se contruye la URL para traducir solo el texto a traducir */
		String baseUrl = "https://www.bing.com/translator?from=&to=es&text=";
		String urlTrad = baseUrl + Uri.encode(clip);
		// The first load has no anchor, so onPageFinished adds it.
		webView.loadUrl(urlTrad);
	}
	
	@Override
	protected int getLayoutResourceId(){
		return R.layout.dialog_url_overlay;
	}

	@Override
	protected String getTextShare() {
		// Shares the URL currently shown, which may differ from the starting one after navigation.
		return webView.getUrl();
	}
}
