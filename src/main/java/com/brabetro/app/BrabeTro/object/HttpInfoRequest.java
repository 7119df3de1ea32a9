/*
 * Holds the parts of an HTTP request (base URL, path, parameter string, method and a query value)
 * and builds the final URL from them. For GET the parameters become the query string; for other
 * methods they stay out of the URL, and getParamsLength gives their byte count.
 */
package com.brabetro.app.BrabeTro.object;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpInfoRequest {
	private String url;
	private String path;
	private String parameters;
	private String method;
	private String query;
	
	public HttpInfoRequest(String path, String parameters, String method, String query){
		url = "";
		this.path = path;
		this.parameters = parameters;
		this.method = method;
		this.query = query;
	}
	
	public HttpInfoRequest(String url, String path, String parameters, String method, String query){
		this.url = url;
		this.path = path;
		this.parameters = parameters;
		this.method = method;
		this.query = query;
	}
	
	public void addParameter(String variable, String value){
		// Appends as given with a leading "&", e.g. "q=a" plus ("sl","en") gives "q=a&sl=en",
		// while an empty string gives "&sl=en".
		parameters	+= "&" + variable + "=" + value;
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
	
	public void setParameters(String parameters){
		this.parameters = parameters;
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
			// The result is null when the joined string is not a valid URL, e.g. an empty base
			// with a path that has no scheme.
			urlComplete = new URL(sBuilder.toString());
		}catch(MalformedURLException urlEx){
			urlEx.printStackTrace();
		}
		
		return urlComplete;
	}
	
	public int getParamsLength(){
		return parameters.getBytes().length;
	}
	
	public String getQuery(){
		return query;
	}
}
