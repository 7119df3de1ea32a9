/*
 * Extracts the detected language from a nested-array translation response. It reports the device
 * language instead when the text came back unchanged. parse must run before getLanguage, and the
 * fields keep their values from the last parse.
 */
package com.brabetro.app.BrabeTro.object;

import android.util.Log;

import java.util.Locale;

import org.json.JSONArray;

public class DetectLanguage {
	
	private static final String TAG = "DetectLanguage";
	
	private String targetLanguage;
	private String originalText;
	private String translatedText;
	
	/**
	 * Expects a nested array: [0][0][0] is the translated text, [0][0][1] the original, and [2]
	 * the language. If parsing fails, the language is "Unknown".
	 */
	public void parse(String json){
		JSONArray jsArray_1, jsArray_1_1, jsArray_1_1_1;
		
		try{
			jsArray_1 = new JSONArray(json);			
			
			jsArray_1_1 = jsArray_1.getJSONArray(0);
			Log.d(TAG, "jsArray_1_1 size: " + jsArray_1_1.length());
			
			jsArray_1_1_1 = jsArray_1_1.getJSONArray(0);
			Log.d(TAG, "jsArray_1_1_1 size: " + jsArray_1_1_1.length());
			
			Log.d(TAG, "Original Text: " + jsArray_1_1_1.getString(1));
			Log.d(TAG, "Translated Text: " + jsArray_1_1_1.getString(0));
			originalText = jsArray_1_1_1.getString(1);
			translatedText = jsArray_1_1_1.getString(0);
						
			Log.d(TAG, "idioma: " + jsArray_1.getString(2));
			targetLanguage = jsArray_1.getString(2);
		}catch(Exception erS){
			erS.printStackTrace();			
			originalText = null;
			targetLanguage = "Unknown";
		}
	}
	
	public String getLanguage(){
		// Text returned unchanged apart from case, e.g. "hola" and "Hola", yields
		// Locale.getDefault().getLanguage() rather than the parsed language; after a failed parse
		// originalText is null, so "Unknown" is returned.
		return ((originalText != null && originalText.equalsIgnoreCase(translatedText)) ? Locale.getDefault().getLanguage() : targetLanguage);
	}

}
