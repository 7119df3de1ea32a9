/*
 * Parses a translation JSON object into source text, translated text, source language and a
 * dictionary summary, with the target language supplied separately through setLangDst.
 * setTranslate resets every field and then fills it, and the getters return whatever the last call
 * left. getTextDst appends the dictionary lines below the translation. On any parse error the raw
 * JSON replaces the dictionary summary, so the JSON then shows up in getTextDst's output.
 */
package com.brabetro.app.BrabeTro.object;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CopyOfTranslate {
	private final String SENTENCES_OBJECT = "sentences";
	private final String SOURCE_TEXT = "orig";
	private final String TRANSLATED_TEXT = "trans";
	private final String SOURCE_LANGUAGE = "src";
	private final String TRANSLATION_TIME = "server_time";

	/**
	 * Maps part-of-speech keys from the "dict" entries to Spanish labels; a key not in the map is
	 * shown as given.
	 */
	private static final Map<String, String> mTypeWord = new HashMap<String, String>();
	
	static{
		mTypeWord.put("adjective", "Adjetivo");
        mTypeWord.put("adverb", "Adverbio");
        mTypeWord.put("article", "Artículo");
        mTypeWord.put("conjunction", "Conjunción");
        mTypeWord.put("interjection", "Interjección");
        mTypeWord.put("noun", "Sustantivo");
        mTypeWord.put("preposition", "Preposición");
        mTypeWord.put("pronoun", "Pronombre");
        mTypeWord.put("verb", "Verbo");
	}
	
	private String textSrc;
	private String textDst;
	
	private String words;
	
	private String langSrc;
	private String langDst;
	
	public CopyOfTranslate(){
		
	}
	
	public void setTranslate(String json){
		// langDst is cleared here too, so setLangDst must be called after setTranslate for
		// getLangDst to return a set value.
		textSrc = "";
		textDst = "";
		langSrc = "";
		langDst = "";
		words = "";
		
		JSONObject jsObj;
		
		try {
			jsObj = new JSONObject(json);
			
			// Obtenemos el objeto "sentences"
			JSONArray jsArraySentences = jsObj.getJSONArray(SENTENCES_OBJECT);
			
			// Obtenemos la información de "sentences"
			JSONObject jsObjSentence;
			for(int i=0; i<jsArraySentences.length(); i++){
				jsObjSentence = jsArraySentences.getJSONObject(i);
				
				// Sentences are joined without separators, e.g. "Hello. " and "How are you?"
				// become "Hello. How are you?".
				textSrc += jsObjSentence.getString(SOURCE_TEXT);
				textDst += jsObjSentence.getString(TRANSLATED_TEXT);
			}
			
			// Verificamos la estructura del objeto para
			// verificar si se muestran o no las palabras
			// similares a la texto traducido
			// "dict" is read only when the top-level object has it. Without it the dictionary words
			// stay empty.
			if(jsObj.has("dict")){
				// Obtenemos el objeto "dict"
				JSONArray jsArrayDict = jsObj.getJSONArray("dict");			
				
				// Obtenemos la información de "dict"
				JSONObject jsObjDict;
				JSONArray jsTerms; 
				String jsonPos;
				
				for(int i=0; i<jsArrayDict.length(); i++){
					jsObjDict = jsArrayDict.getJSONObject(i);
					
					if(!jsObjDict.getString("pos").isEmpty()){
						jsonPos = jsObjDict.getString("pos");
						
						if(mTypeWord.get(jsonPos) == null){
							words += jsonPos + ": ";
						}else{
							words += mTypeWord.get(jsonPos) + ": ";
						}
						
						jsTerms = jsObjDict.getJSONArray("terms");
							
						for(int x=0; x<jsTerms.length(); x++){
							// Terms are comma-joined, so pos "noun" with terms ["house","home"]
							// becomes "Sustantivo: house, home".
							words += jsTerms.getString(x);
							
							if(x < jsTerms.length()-1){
								words += ", ";
							}
						}
						
						if(i < jsArrayDict.length()-1){
							words += "\n";
						}
					}
				}
			}
			
			// "src" is read last, so when it is missing the throw comes after the texts and words
			// are filled; the catch then overwrites words with the raw JSON but keeps the texts.
			langSrc = jsObj.getString(SOURCE_LANGUAGE);
		} catch (Exception erS) {
			erS.printStackTrace();
			words = json;
		}
	}
	
	public void setLangDst(String lang){
		langDst = lang;
	}
	
	public String getTextSrc(){
		return textSrc.toString();
	}
	
	public String getTextDst(){
		String resultTxt = textDst;
		
		if(words.length() > 0){
			resultTxt += "\n" + words;
		}
		
		return resultTxt.toString();
	}
	
	public String getLangSrc(){
		return langSrc.toString();
	}
	
	public String getLangDst(){
		return langDst.toString();
	}
}
