/*
 * Looks up the clipped word and shows its definition in the floating window. onCreate builds a
 * Dictionary for the clip, sets the title and the WebView, then calls request(). request() sends
 * the lookup over HTTP, has the Dictionary parse the response and loads the resulting HTML into
 * the WebView. The Dictionary's text content is what the base class gets to share.
 */
package com.brabetro.app.BrabeTro.ui;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.common.Use;
import com.brabetro.app.BrabeTro.http.HttpHandlerDefine;
import com.brabetro.app.BrabeTro.object.Dictionary;
import com.brabetro.app.BrabeTro.object.HttpInfoRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class DefineActivity extends WindowFloatingActivity {
    private static final String TAG = "DefineActivity";

    /**
     * Built from the clip in onCreate and filled by parse() when the response arrives;
     * getTextShare reads it.
     */
    private Dictionary mDictionary;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mDictionary = new Dictionary(this, clip);

        TextView tvTitle = (TextView) mContentView.findViewById(R.id.tvTitle);
        tvTitle.setText(Use.toCapitalize(clip));

        //Load View to Publish our result
        webView = (WebView) mContentView.findViewById(R.id.bodyContent);
        webView.setBackgroundResource(R.color.transparent);
        // The font size comes from the base class's textSizeData.
        webView.getSettings().setDefaultFontSize(textSizeData);

        // Called last because the request callbacks use mLoadingView, mDictionary and webView.
        request();
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy");
        // Same teardown as the browser window: detach from the parent, clear child views, destroy,
        // then let the base class finish.
        if (webView != null){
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
    protected void request(){

        new HttpHandlerDefine(){

            @Override
            public void onInit(){
                Log.d(TAG, "PreExecute Request");
                show = SHOW_PROGRESS_BAR;
                mLoadingView.startAnimation(mLoadingInAnimation);
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(String pResult){
                Log.d(TAG, "PostExecute Request");

                mDictionary.parse(pResult);

                // The client is set before loadData so that this load's finish scrolls to the top
                // and starts the loading view's out animation.
                webView.setWebViewClient(new WebViewClient(){

                    @Override
                    public void onPageFinished(WebView view, String url){
                        Log.d(TAG, "onPageFinished");
                        webView.scrollTo(0, 0);
                        mLoadingView.startAnimation(mLoadingOutAnimation);
                    }
                });

                // The charset travels in the MIME type. Base64 keeps the '#' of the style sheet's
                // colour and any '%' from being read as a URL fragment or escape.
                webView.loadData(Base64.encodeToString(mDictionary.getContent().getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
            }

            @Override
            public HttpInfoRequest getHttpInfoRequest(){
                Log.d(TAG, "Execute Request");
                String host = "https://translate.googleapis.com/";
                String apiDefine = "translate_a/single";
                String method   = "GET";
                String query = "client=gtx&sl=auto&dt=ex&dt=md&dt=rw&dt=ss&ie=UTF-8&oe=UTF-8&q=";
                try {
                    // The clip is lower-cased before URL encoding, so "New York" is sent as
                    // "q=new+york".
                    query += URLEncoder.encode(clip.toLowerCase(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding fails, the stack trace is printed and the query is still sent,
                    // ending in an empty "q=".
                    e.printStackTrace();
                }

                // The lower-cased clip is passed twice: once URL-encoded inside the query and once
                // as the last argument.
                return new HttpInfoRequest(host, apiDefine, query, method, clip.toLowerCase());
            }
        }.execute();
    }

    @Override
    protected int getLayoutResourceId(){
        return R.layout.dialog_define_overlay_2;
    }

    @Override
    protected String getTextShare(){
        // Shares mDictionary.getContentTxt(), not the getContent() string loaded into the WebView.
        return mDictionary.getContentTxt();
    }
}
