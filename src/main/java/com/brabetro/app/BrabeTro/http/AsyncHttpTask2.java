/*
 * Fetches a page for a query on a background thread, and picks the target host itself when the
 * request has no URL. doInBackground takes the HttpInfoRequest from the handler. With an empty URL
 * it first posts the query to a language detection endpoint and sets the URL to that language's
 * Wikipedia. It then connects with HttpRequestMethod and hands the text to the handler's
 * onResponse.
 */
package com.brabetro.app.BrabeTro.http;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brabetro.app.BrabeTro.object.DetectLanguage3;
import com.brabetro.app.BrabeTro.object.HttpInfoRequest;

import java.util.Locale;

public class AsyncHttpTask2 extends AsyncTask<String, Void, String>{
	private static final String TAG = "AsyncHttpTask2";
	private HttpHandler2 httpHandler;
	private HttpInfoRequest httpInfo;
	
	public AsyncHttpTask2(HttpHandler2 httpHandler){
		this.httpHandler = httpHandler;
		
	}
	
	
	@Override
    protected void onPreExecute() {
        httpHandler.onInit();
    }
	
	@Override
	protected String doInBackground(String... params) {
		
		// Read before detectQueryLanguage, which takes the query text from this field.
		httpInfo = httpHandler.getHttpInfoRequest();
		
		// Without a URL, use the Wikipedia of the detected query language
		if(httpInfo.getUrl().isEmpty()){
			String lang = detectQueryLanguage();
			httpInfo.setUrl("https://" +lang+".wikipedia.org/");
		}
		
		HttpRequestMethod httpRequest = new HttpRequestMethod(httpInfo);
		String json = httpRequest.connect2(); 
		
		return json;
	}
	
	@Override
	protected void onPostExecute(String result) {
		httpHandler.onResponse(result);
	}
	
	private String detectQueryLanguage(){
    	Uri.Builder builder = new Uri.Builder()
		.appendQueryParameter("client", "qlt")
		.appendQueryParameter("sl", "auto")
		.appendQueryParameter("tl", Locale.getDefault().getLanguage())
    	.appendQueryParameter("ie", "UTF-8")
		.appendQueryParameter("oe", "UTF-8")
		.appendQueryParameter("text", httpInfo.getQuery());
		
		String param = builder.build().getEncodedQuery();
		
		// Send the auto-detect request to translate.google as POST
		HttpRequestMethod httpDetectLanguage = new HttpRequestMethod("POST", "https://translate.google.com/", "translate_a/t",  param);
		String json = httpDetectLanguage.connect2();
		
		// create an json object to detect the language
    	DetectLanguage3 detectLanguage = new DetectLanguage3(httpInfo.getQuery());
    	detectLanguage.parse(json);
    	Log.d(TAG, "Language: "+detectLanguage.getLanguage());
    	
    	return detectLanguage.getLanguage();
	}
	
}
