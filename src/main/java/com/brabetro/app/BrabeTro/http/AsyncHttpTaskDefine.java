/*
 * Sends a request built by the handler after tagging it with the language of its query.
 * doInBackground takes the handler's HttpInfoRequest, posts the query to a language detection
 * endpoint and adds the detected code as the hl parameter. It then connects with
 * HttpRequestMethod, and the response text goes to the handler's onResponse on the UI thread.
 * Detection runs on every call, so each lookup makes two requests.
 */
package com.brabetro.app.BrabeTro.http;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brabetro.app.BrabeTro.object.DetectLanguage3;
import com.brabetro.app.BrabeTro.object.HttpInfoRequest;

import java.util.Locale;

public class AsyncHttpTaskDefine extends AsyncTask<String, Void, String> {
	private static final String TAG = "AyncHttpTaskDefine";
	private HttpHandlerDefine httpHandler;
	private HttpInfoRequest httpInfo;
	
	public AsyncHttpTaskDefine(HttpHandlerDefine httpHandler){
		this.httpHandler = httpHandler;
	}

	@Override
	protected void onPreExecute() {
        httpHandler.onInit();
    }
	
	@Override
	protected String doInBackground(String... params) {
		// Must be set before detectQueryLanguage, which reads the query from this field.
		httpInfo = httpHandler.getHttpInfoRequest();
		
		// Add the detected query language as parameter
		httpInfo.addParameter("hl", detectQueryLanguage());
		
		// Built after hl is added, so the request carries the detected language.
		HttpRequestMethod httpRequest = new HttpRequestMethod(httpInfo);
		String response = httpRequest.connect2();
		
		return response;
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
