/*
 * Compares a known input text with the translation from a JSON array response of the form
 * [translated, language]. It reports the device language when the two texts match ignoring case,
 * and the array's language otherwise.
 */
package com.brabetro.app.BrabeTro.object;

import java.util.Locale;

import org.json.JSONArray;

public class DetectLanguage3 {

	private String originalText;
	private String translatedText;
	private String sourceLanguage;
	
	public DetectLanguage3(String text){
		originalText = text;
	}
	
	public void parse(String json){
		JSONArray jsonArray;
		
		try{
			jsonArray = new JSONArray(json);
			translatedText = jsonArray.getString(0);
			sourceLanguage = jsonArray.getString(1);
		}catch(Exception erJSON){
			sourceLanguage = "Unknown";
		}
	}
	
	public String getLanguage(){
		return ((originalText.equalsIgnoreCase(translatedText)) ? Locale.getDefault().getLanguage() : sourceLanguage);
	}
}
