/*
 * Shows the clipped text as a web page inside the floating window that WindowFloatingActivity
 * supplies, with back and forward arrows and a thin progress bar. onCreate wires the views and
 * WebView settings, then calls request(), which installs the page callbacks before loading the
 * clip as a URL. Those callbacks keep the progress bar, the base class's loading view and the
 * arrow icons in step with the WebView's history. The current URL is what the base class gets to
 * share.
 */
package com.brabetro.app.BrabeTro.ui;

import android.graphics.Bitmap;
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

public class BrowserActivity extends WindowFloatingActivity {

    private final static String TAG = "BrowserActivity";

    private ImageView btnBack;
    private ImageView btnForward;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Played on the line progress bar when a page starts loading, if the WebView already reports
     * an original URL.
     */
    private Animation mLineProgressInAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mLineProgressInAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_from_topleft_to_bottomright);

        btnBack = (ImageView) mContentView.findViewById(R.id.ivbackBtn);
        btnBack.setOnClickListener(this);

        btnForward = (ImageView) mContentView.findViewById(R.id.ivForwardBtn);
        btnForward.setOnClickListener(this);

        progressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);
        webView = (WebView) mContentView.findViewById(R.id.bodyContent);
        // Scroll effects and scrollbars are off; pinch zoom stays on through the built-in controls
        // while their on-screen buttons are hidden.
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setJavaScriptEnabled(true);

        request();
    }

    @Override
    public void onDestroy(){
        if (webView != null){
            // The WebView is taken out of its parent and emptied before destroy(), and
            // super.onDestroy() runs only after all of this.
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null){
                viewGroup.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View pView){

        // Each arrow moves through history only when there is somewhere to go, so a tap on a
        // disabled-looking arrow does nothing; every click is then passed to the base class.
        switch (pView.getId()) {
            case R.id.ivbackBtn:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;

            case R.id.ivForwardBtn:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
        }

        super.onClick(pView);
    }

    @Override
    protected void request(){

        // The full loading view covers the first load; onPageFinished starts its out animation
        // once it is visible.
        show = SHOW_PROGRESS_BAR;
        mLoadingView.startAnimation(mLoadingInAnimation);
        mLoadingView.setVisibility(View.VISIBLE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon){
                super.onPageStarted(view, url, favicon);
                // The line bar is animated in only when the WebView already reports an original
                // URL; while that is still null, only the loading view shown in request() signals
                // loading.
                if (webView.getOriginalUrl() != null){
                    Log.d(TAG, "Muestro progressBar");
                    progressBar.startAnimation(mLineProgressInAnimation);
                    progressBar.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Icons are refreshed after each finished page from the WebView's own history,
                // matching the checks onClick makes.
                if (webView.canGoBack()){
                    btnBack.setImageResource(R.drawable.ic_action_back);
                }
                else{
                    btnBack.setImageResource(R.drawable.ic_action_back_disabled);
                }

                if (webView.canGoForward()){
                    btnForward.setImageResource(R.drawable.ic_action_forward);
                }
                else{
                    btnForward.setImageResource(R.drawable.ic_action_forward_disabled);
                }

                (new Handler()).postDelayed(
                        new Runnable(){
                            @Override
                            public void run(){
                                // Runs 500 ms after the page finishes, so even a fast load shows
                                // the bar briefly; INVISIBLE hides it but keeps its place in the
                                // layout.
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        }, 500);

                if (mLoadingView.getVisibility() == View.VISIBLE){
                    mLoadingView.startAnimation(mLoadingOutAnimation);
                }

                Log.d(TAG, "onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading");
                // Every link is loaded in this same WebView and true is returned, so no other app
                // is asked to open it and the back arrow can return to the previous page.
                view.loadUrl(url);
                return true;
            }
        });

        if (clip.contains("http") || clip.contains("Http")){
            webView.loadUrl(clip);
        }
        else{
            webView.loadUrl("http://" + clip);
        }
    }

    @Override
    protected int getLayoutResourceId(){
        return R.layout.dialog_url_overlay;
    }

    @Override
    protected String getTextShare(){
        // The URL of the page now shown, after any links followed, not the original clip.
        return webView.getUrl();
    }
}
