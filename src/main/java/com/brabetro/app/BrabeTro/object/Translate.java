package com.brabetro.app.BrabeTro.object;

import android.content.Context;
import android.text.TextUtils;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.common.Use;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a translation response holding "sentences", an optional "dict" and "src".
 */
public class Translate {
	
	/**
	 * app request context
	 */
	private Context mContext;
	
	/**
	 * Possible-types of words in the dictionary.
	 */
	private String[] mTypeWord;
	
	/**
	 * Possible terms in the dictionary
	 */
	private String[] mTerms;
	
	/**
	 * original string text to translate
	 */
	private String original_text;

	/**
	 * translated string text
	 */
	private String translated_text;

	/**
	 * language of text to translate
	 */
	private String source_language;

	/**
	 * language of translated text
	 */
	private String target_language;

    /*************************************************
     ************ Key codes to the API USE ************
     *************************************************/
    
    /**
     * Label sentence object
     */
	private final String SENTENCES_OBJECT = "sentences";
    
    /**
     * Label dictionary translation object
     */
	private final String DICTIONARY = "dict";
	
    /**
     * Key label text to translate
     */
	private final String SOURCE_TEXT = "orig";
	
    /**
     * Key label translated text
     */
	private final String TRANSLATED_TEXT = "trans";
	
    /**
     * Key label language of input text
     */
	private final String SOURCE_LANGUAGE = "src";
	
    /**
     * Key label server transaction time
     */
	private final String TRANSLATION_TIME = "server_time";
	
    /*************************************************
     ******************* Constructors ****************
     *************************************************/
	
    /**
     * Constructor that sets the context of the application
     *
     * @param context
     * 		  application context
     */
	public Translate(Context context) {
		mContext = context;
	}

	/******************* PUBLIC ******************/
	
	/**
	 * Set the translation parameters from the JSON response.
     *
     * @param json
     * 		  object JSON with all the information
	 */
	public void setTranslate(String json) {
		
		// Everything is reset so a failed parse never keeps values from an earlier one. The target
		// language is cleared too, so setLangDst must come after this call.
		original_text = "";
		translated_text = "";
		source_language = "";
		target_language = "";
		
		// null means no dictionary part, and hasTerms depends on that.
		mTypeWord = null;
		mTerms = null;

		JSONObject jsObj;
		JSONArray jsArraySentences;
		JSONObject jsObjSentence;
		
		JSONArray jsArrayDict;
		JSONObject jsObjDict;
		JSONArray jsTerms;

		try {
			
			jsObj = new JSONObject(json);
			
			// sentences -> [ {trans:"", orig:"" } +]
			jsArraySentences = jsObj.getJSONArray(SENTENCES_OBJECT);

			// Sentence fragments are joined with no separator added.
			for (int i = 0; i < jsArraySentences.length(); i++) {
				
				jsObjSentence = jsArraySentences.getJSONObject(i);
				original_text += jsObjSentence.getString(SOURCE_TEXT);
				translated_text += jsObjSentence.getString(TRANSLATED_TEXT);
				
			}
			
            // Obtain the synonyms
            // DICTIONARY -> [ {pos:"", terms: [] } +]
            if (jsObj.has(DICTIONARY)) {

                // JSON object with all the dictionary
            	jsArrayDict = jsObj.getJSONArray(DICTIONARY);

                // Create the size mTypeWord
                mTypeWord = new String[jsArrayDict.length()];
                
                // Create the size mTerms
                mTerms = new String[jsArrayDict.length()];

                // Import the dictionary
                for (int i = 0; i < jsArrayDict.length(); i++) {
                	
                	jsObjDict = jsArrayDict.getJSONObject(i);
                	
                	// Type of word
                    mTypeWord[i] = jsObjDict.getString("pos");
                    
                    // Clean the terms
                    mTerms[i] = "";
                    
                    // Import the terms
                    jsTerms = jsObjDict.getJSONArray("terms");
                    
                    // Terms are joined with ", ", so ["casa","hogar"] becomes "casa, hogar".
                    for(int j = 0; j < jsTerms.length(); j++) {
                    	
                    	mTerms[i] += jsTerms.getString(j);
                    	
                    	if(j < jsTerms.length()-1)
                        	mTerms[i] += ", ";
                    	
                    }
                    
                }
                
            }
			
			// "src" is read last. If it is missing, the sentences and dictionary already read are
			// kept, but the translated text is replaced below.
			source_language = jsObj.getString(SOURCE_LANGUAGE);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			// original_text keeps whatever was read before the failure. A dictionary part left
			// half read is dropped.
			translated_text = "An unexpected error occurred";
			mTypeWord = null;
			mTerms = null;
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
     * @return String 
     * 		   original text
	 */
	public String getTextSrc() {
		// All text fields are null until setTranslate has run.
		return original_text.toString();
	}
	
	/**
	 * Determine if the translation has multiple results
     *
     * @return boolean
     *         true has more terms
	 */
	public boolean hasTerms() {
		return mTypeWord != null;
	}
	
	/**
	 * Types of the words in the dictionary
     *
     * @return String[] with the types of word
	 */
    public String[] getTypeWord() {
    	return mTypeWord;
    }
	
    /**
     * word translations
     *
     * @return String[] with all the word translations
     */
    public String[] getTerms() {
    	return mTerms;
    }
 
    /**
     * @return String - Translated text as a simple text
     */
    public String getTxtTranslation() {
    	
    	StringBuilder sBuilder = new StringBuilder();
    	
    	sBuilder.append(translated_text);
    	
        // If there are other related terms
    	if(hasTerms()) {
    		
    		sBuilder.append("\n\n");
    		
            for (int i = 0; i < mTypeWord.length; i++) {
            	
            	// Entries with an empty type are skipped and get no line of their own.
            	if(!mTypeWord[i].isEmpty()) {
            		sBuilder.append(Use.toCapitalize(mTypeWord[i]));
            		sBuilder.append(": ");
            		sBuilder.append(mTerms[i]);
                	if(i < mTypeWord.length-1) sBuilder.append("\n");
            	}
            	
            }
    		
    	}
    	
    	return sBuilder.toString();
    	
    }
    
	/**
	 * @return String - Translated text in html
     */
	public String getHtmlTranslation() {
		
	    StringBuilder sBuilder = new StringBuilder();
	    
		// Load the css of the font
		sBuilder.append(mContext.getResources().getString(R.string.define_css));				
		
		// Encoding comes before the newline replacement so the inserted <br /> tags are not
		// escaped.
		sBuilder.append(TextUtils.htmlEncode(translated_text).replaceAll("\\n", "<br />"));
		
        // If there are other related terms
        if (hasTerms()) {

            sBuilder.append("<br /><br />");

            for (int i = 0; i < mTypeWord.length; i++) {
            	
            	if(!mTypeWord[i].isEmpty()) {
            		sBuilder.append("<b>");
            		// Type and terms are encoded so response text cannot add markup.
            		sBuilder.append(TextUtils.htmlEncode(Use.toCapitalize(mTypeWord[i])));
            		sBuilder.append(":</b> ");
            		sBuilder.append(TextUtils.htmlEncode(mTerms[i]));
                	if(i < mTypeWord.length-1) sBuilder.append("<br />");
            	}
            	
            }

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
     * @return String Language
	 */
	public String getLangDst() {
		return target_language.toString();
	}

}
