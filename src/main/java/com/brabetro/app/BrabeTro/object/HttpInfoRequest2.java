/*
 * Describes an HTTP request by base URL, path, fixed parameter string, method and query value, and
 * joins them into a URL. GET appends "?" plus the parameters; other methods build the URL from the
 * base and path only.
 */
package com.brabetro.app.BrabeTro.object;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpInfoRequest2 {
	
	private static final String TAG = "HttpInfoRequest2";
	
	private String url;
	private String path;
	private String parameters;
	private String method;
	private String query;
	
	public HttpInfoRequest2(String path, String parameters, String method, String query){
		// The base stays empty here, so the path must carry the full address for getCompleteUrl to
		// return a URL.
		url = "";
		this.path = path;
		this.parameters = parameters;
		this.method = method;
		this.query = query;
	}
	
	public HttpInfoRequest2(String url, String path, String parameters, String method, String query){
		this.url = url;
		this.path = path;
		this.parameters = parameters;
		this.method = method;
		this.query = query;
	}
	
	public void setUrl(String url){
		this.url = url;
	}
	
	public String getUrl(){
		return url;
	}
	
	public String getPath(){
		return path;
	}
	
	public String getParameters(){
		return parameters;
	}
	
	public String getMethod(){
		return method;
	}
	
	public URL getCompleteUrl(){
		StringBuilder sBuilder = new StringBuilder();
		URL urlComplete = null;
		
		sBuilder.append(url);
		sBuilder.append(path);
		
		if(method.equals("GET")){
			sBuilder.append("?");
			sBuilder.append(parameters);
		}
		
		try{
			urlComplete = new URL(sBuilder.toString());
		}catch(MalformedURLException urlEx){
			urlEx.printStackTrace();
		}
		
		// The string is logged whether or not it parsed, so the log also shows strings that
		// failed.
		Log.d(TAG, "URL: " + sBuilder.toString());
		
		return urlComplete;
	}
	
	public int getParamsLength(){
		// Counts bytes in Android's default UTF-8, e.g. "q=ñ" is 3 characters but 4 bytes.
		return parameters.getBytes().length;
	}
	
	public String getQuery(){
		return query;
	}
}
