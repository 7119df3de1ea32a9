/*
 * Reads a translation response object with a "sentences" array and a "src" field, and reports the
 * source language, or the device language when the translated text equals the original. A parsing
 * failure sets the language to "Unknown" and clears the original text.
 */
package com.brabetro.app.BrabeTro.object;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectLanguage2 {
	
	private final String SENTENCES_OBJECT = "sentences";
	private final String SOURCE_TEXT = "orig";
	private final String TRANSLATED_TEXT = "trans";
	private final String SOURCE_LANGUAGE = "src";
	
	private String originalText;
	private String translatedText;
	private String sourceLanguage;
	
	public void parse(String json){
		JSONObject jsonObject;
		JSONObject jsObjSentence;
		
		try{
			jsonObject = new JSONObject(json);
			
			// Obtenemos el objeto "sentences"
			JSONArray jsArraySentences = jsonObject.getJSONArray(SENTENCES_OBJECT);
			
			// Obtenemos la información de "sentences"
			for(int i=0; i<jsArraySentences.length(); i++){
				jsObjSentence = jsArraySentences.getJSONObject(i);
				
				originalText += jsObjSentence.getString(SOURCE_TEXT);
				translatedText += jsObjSentence.getString(TRANSLATED_TEXT);
			}
			
			sourceLanguage = jsonObject.getString(SOURCE_LANGUAGE);
		}catch(Exception erJSON){
			// With originalText null, getLanguage skips the text comparison and returns "Unknown".
			originalText = null;
			sourceLanguage = "Unknown";
		}
	}
	
	public String getLanguage(){
		return ((originalText != null && originalText.equalsIgnoreCase(translatedText)) ? Locale.getDefault().getLanguage() : sourceLanguage);
	}

}
