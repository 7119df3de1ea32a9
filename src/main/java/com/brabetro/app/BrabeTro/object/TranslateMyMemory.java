package com.brabetro.app.BrabeTro.object;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brabetro.app.BrabeTro.R;

import org.json.JSONObject;

/**
 * Class for translations from MyMemory
 */
public class TranslateMyMemory {
	
	private static final String TAG = "TranslateMyMemory";
	
	private String original_text;

	private String translated_text;

	private String source_language;

	private String target_language;

	/**
	 * App request context
	 */
	private Context mContext;

	public TranslateMyMemory(Context context) {
		mContext = context;
	}

	/******************* PUBLIC ******************/

	public void setTranslate(String json) {
		
		// Everything is reset so a failed parse never keeps values from an earlier one. setLangDst
		// must come after this call.
		original_text = "";
		translated_text = "";
		source_language = "";
		target_language = "";
		
	    try {
	    	
	    	// The whole response is written to the log.
	    	Log.d(TAG, "JSON: " + json);
	    	
	    	JSONObject jsObj = new JSONObject(json);

	    	// All three values come from "responseData". A missing one aborts the parse.
	    	JSONObject jsonDataObject = jsObj.getJSONObject("responseData");

	    	source_language = jsonDataObject.getString("sourceLang");
    		target_language = jsonDataObject.getString("targetLang");
    		translated_text = jsonDataObject.getString("translatedText");		 

		} catch (Exception ex) {
			ex.printStackTrace();
			// original_text is never filled from this response, so it stays empty.
			translated_text = "An unexpected error occurred";
		}

	}

	/**
	 * Set the language of the translated text
	 */
	public void setLangDst(String lang) {
		target_language = lang;
	}

	/**
	 * Get the text that should be translated.
     *
     * @return String original text
	 */
	public String getTextSrc() {
		return original_text.toString();
	}

	public String getTxtTranslation() {
	    StringBuilder sBuilder = new StringBuilder();
	    sBuilder.append(translated_text);
		// Plain text with no CSS and no extra parts.
		return sBuilder.toString();
	}

	/**
	 * Get the result translated by MyMemory
	 * @return String -
	 *         Translated text in html
	 */
	public String getHtmlTranslation() {
		StringBuilder sBuilder = new StringBuilder();
	    
		//Load the css of the font
		sBuilder.append(mContext.getResources().getString(R.string.define_css));				
		
		// A JSON null comes back from getString as the text "null". Any casing of that word is
		// treated the same.
		if(translated_text.equalsIgnoreCase("null")){
			sBuilder.append("There is no translation available for this language.");		
		}
		else{
			// Encoding comes before the newline replacement so the inserted <br /> tags are not
			// escaped.
			sBuilder.append(TextUtils.htmlEncode(translated_text).replaceAll("\\n", "<br />"));	
		}
				
        return sBuilder.toString();

	}

	/**
	 * get the language of the input text
     *
     * @return String language
	 */
	public String getLangSrc() {
		return source_language.toString();
	}

	/**
	 * get the language of the output text
     *
     * @return String language
	 */
	public String getLangDst() {
		return target_language.toString();
	}

}
