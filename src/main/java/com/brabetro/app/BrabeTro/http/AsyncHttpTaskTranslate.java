/*
 * Fetches a JSON response described by the handler's HttpInfoRequest on a background thread.
 * Before onResponse receives it, entries for six language keys are stripped from it as plain text,
 * using string searches rather than a JSON parser.
 */
package com.brabetro.app.BrabeTro.http;

import android.os.AsyncTask;
import android.util.Log;

import com.brabetro.app.BrabeTro.object.HttpInfoRequest;

public class AsyncHttpTaskTranslate extends AsyncTask<String, Void, String>{
	private static final String TAG = "AsyncHttpTaskTranslate";
	
	private HttpHandlerTranslate httpHandler;
	private HttpInfoRequest httpInfo;
	
	public AsyncHttpTaskTranslate(HttpHandlerTranslate httpHandler){
		
		this.httpHandler = httpHandler;
	}
	
	@Override
    protected void onPreExecute() {
        httpHandler.onInit();
    }

	@Override
	protected String doInBackground(String... params) {
		Log.d(TAG, "level 1");
		httpInfo = httpHandler.getHttpInfoRequest();
		Log.d(TAG, "level 2");
		HttpRequestMethod httpRequest = new HttpRequestMethod(httpInfo);
		Log.d(TAG, "level 3");
		// Languages removed from the response
		String[] langNoSupported = new String[] {"co", "fy", "hmn", "ig", "sd", "su"};
		
		String json = httpRequest.connect2();
		
		// A listed key missing from the response (a translation holds none) is skipped.
		json = deleteLanguage(json, langNoSupported);
		
		return json;
	}
	
	@Override
	protected void onPostExecute(String result) {
		Log.d(TAG, "PostExecute");
		httpHandler.onResponse(result);
	}
	
	// Removes each "lang": entry up to its following comma, in the given order
	private String deleteLanguage (String json, String[] langNotSupported){
		StringBuilder sBuilder = new StringBuilder();
		
		int firstLI = 0;
		int secondLI;
		// Each search starts where the previous removal ended, so keys are found only when they
		// appear in the text in list order.
		for(String lang: langNotSupported){
			secondLI = json.indexOf("\""+lang+"\":", firstLI);
			if (secondLI < 0) continue;
			sBuilder.append(json.substring(firstLI, secondLI));
			// Example: in {"en":"English","co":"Corsican","de":"German"} the text before "co": is
			// kept and firstLI moves past the next comma, leaving {"en":"English","de":"German"}.
			firstLI =  json.indexOf(",", secondLI)+1;
		}
		sBuilder.append(json.substring(firstLI));
		return sBuilder.toString();
	}		

}
