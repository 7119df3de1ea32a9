package com.brabetro.app.BrabeTro.object;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabetro.app.BrabeTro.common.Use;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the translation language list in the "translate_config" preferences and reads it back in
 * the order it had in the JSON.
 */
public class ListLanguages {
	
	private static final String TAG = "ListLanguages";
		
	/*************************************************
	 ****************** ATTRIBUTES ******************* 
	 *************************************************/
	
	/**
	 * Application's context, it is enabled to
	 * get access to app-specific resources,
	 * classes, including application-level
	 * resources and classes.
	 */
	private Context mContext;

	/**
	 * Preload the key to use in the preferences
	 */
	public final String TARGET_LANGUAGE = "tl";

	/**
	 * list of language code
	 */
	private String[] vCode;
	
	/**
	 * list of language names
	 */
	private String[] vLanguage;
	
	
	/*************************************************
	 ***************** CONSTRUCTOR ******************* 
	 *************************************************/
	/**
	 * Constructor
	 *
	 * @param context context of the application.
	 */
	public ListLanguages(Context context) {
		mContext = context;
	}
	
	
	/*************************************************
	 ******************* PUBLIC ********************** 
	 *************************************************/
	/**
	 * Receive a json to extract the languages, 
	 * and script the default translation language.
	 * 
	 * @param json 
	 * 			language list json with all detailed languages
	 * @param language
	 * 			default translation language to store
	 * 
	 * @see preserveOrder(String json)
	 */
	public void saveFromJson(String json, String language) {
		
		// A JSON object has no defined key order, so the language objects are first rewritten as
		// arrays of single-key objects.
		String jsonOrder = preserveOrder(json);
		
		JSONObject mObject;
		
		try{
			
			mObject = new JSONObject(jsonOrder);
			
			// When the "tl" key is absent nothing is written, not even the default language.
			if (mObject.has(TARGET_LANGUAGE)) {
				
				SharedPreferences.Editor mConfigEditor = 
						mContext.getSharedPreferences("translate_config", Context.MODE_PRIVATE).edit();
	
				/*
				 * Save the default target language.
				 */		
								
				mConfigEditor.putString(
										"translation_language_default_config_key", 
										language
								);
				
				/*
				 * Save all languages selection in the translation service
				 */
				JSONArray aLanguages = mObject.getJSONArray(TARGET_LANGUAGE);
				
				// loadLanguages reads this size to know how many "l" + i entries exist.
				mConfigEditor.putInt("language_list_size_config_key", aLanguages.length());
				
				for(int i = 0; i < aLanguages.length(); i++) {
					
					// Each element has exactly one key after preserveOrder, so names() holds only
					// the language code.
					JSONObject oLanguage = aLanguages.getJSONObject(i);
					
					// Name of the key of the language
					String codeLang = oLanguage.names().getString(0);
					
					// Save the link between consecutive position and the key
					// language in the right order
					mConfigEditor.putString("l" + i, codeLang);
					
					// Save the languages with their code
					mConfigEditor.putString(codeLang, Use.toCapitalize(oLanguage.getString(codeLang)));
					
				}

				// Nothing is written if any element fails to parse, because apply is never
				// reached.
				mConfigEditor.apply();
				
			}
			
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Load the language codes and names stored in the preferences
	 */
	public void loadLanguages() {
		
		SharedPreferences mPreferences = mContext.getSharedPreferences("translate_config", Context.MODE_PRIVATE);

		// With no stored list the arrays are empty, not null.
		int listSize = mPreferences.getInt("language_list_size_config_key", 0);
		vCode = new String[listSize];
		vLanguage = new String[listSize];
		
		for(int i = 0; i < listSize; i++) {

			vCode[i] = mPreferences.getString("l" + i, null);
			vLanguage[i] = mPreferences.getString(vCode[i], null);
			
		}
		
	}
	
	/**
	 * The code language list
	 *
	 * @return String[]
	 * 		   the language code list
	 */
	public String[] getCodes() {
		// Null until loadLanguages has run.
		return vCode;
	}
	
	/**
	 * List of default language
	 *
	 * @return String[]
	 * 		   the language list
	 */
	public String[] getLanguages() {
		return vLanguage;
	}
	
	/*************************************************
	 ******************* PRIVATE *********************
	 *************************************************/
	/**
	 * Turns the objects of languages into arrays of single-key
	 * objects, so the order of the languages is kept when parsed.
	 *       
	 * @param json
	 * 			language list json
	 * 
	 * @returns String
     * 			output with new arrays instead of keys.
	 */
	private String preserveOrder(String json) {
		// Only an object followed by a comma becomes an array. Codes must be letters or hyphens,
		// and names must not contain ',' or ']'. Example: "tl":{"en":"English","es":"Spanish"},
		// becomes "tl":[{"en":"English"},{"es":"Spanish"}],
		return json.replaceAll(":\\{([^}]+)\\},", ":\\[$1\\],").replaceAll("\"([A-Za-z-]+\":\")([^,\\]]+)([,\\]])", "\\{\"$1$2\\}$3");
	}
	
	
}
