/*
 * Parses a nested-array dictionary response for one word into Synonym groups from index 11 and
 * Definition groups from index 12. It renders them as plain text, or as HTML prefixed with a
 * stylesheet string resource. parse must be called before the getters; each call replaces both
 * arrays, and a null array means the section was absent or parsing failed. getContent and
 * getContentTxt put definitions before synonyms; the definitions part prints a not-found message
 * when null, while the synonyms part prints nothing.
 */
package com.brabetro.app.BrabeTro.object;

import android.content.Context;
import android.util.Log;

import com.brabetro.app.BrabeTro.R;

import org.json.JSONArray;

public class Dictionary {
	
	private static final String TAG = "Dictionary";
	
	private Context mContext;	
	
	private String mWord;
	
	/**
	 * Both arrays stay null until parse fills them, and the getters test for null rather than for
	 * length.
	 */
	private Definition mDefinition[];
	private Synonym mSynonym[];
	
	public Dictionary(Context context, String word){
		mContext = context;	
		mWord = word;
	}
	
	public void parse(String json){
		// Reset first, so results from an earlier parse never survive a response that lacks index
		// 11 or 12.
		mDefinition = null;
		mSynonym = null;
		
		try{
			JSONArray jsArray_1 = new JSONArray(json);
			Log.d(TAG, "size_1: " + jsArray_1.length());
			
			JSONArray jsArray_1_11, jsArray_1_11_x, jsArray_1_11_x_x, jsArray_1_11_x_x_x, jsArray_1_11_x_x_x_x;
			
			// Verificamos si existen Synonyms o no
			// Obtenemos los Synonyms que pueden tener >= 1
			if(!jsArray_1.isNull(11)){
				jsArray_1_11 = jsArray_1.getJSONArray(11);
				Log.d(TAG, "size_1_11: " + jsArray_1_11.length());
				
				// Creamos la cantidad de objetos Synonym necesarios
				mSynonym = new Synonym[jsArray_1_11.length()];
				
				// Verificaremos todos los arreglos disponibles
				for(int i=0; i < jsArray_1_11.length(); i++){
					jsArray_1_11_x = jsArray_1_11.getJSONArray(i);
					Log.d(TAG, "size_1_11_" + i + ": " + jsArray_1_11_x.length());
					Log.d(TAG, "string 0 1_11_x: " + jsArray_1_11_x.getString(0));
					
					// El contenido [0] almacena el tipo de palabra (verb, noun, etc.)
					mSynonym[i] = new Synonym(jsArray_1_11_x.getString(0));
					jsArray_1_11_x_x = jsArray_1_11_x.getJSONArray(1);
					Log.d(TAG, "size_1_11_x_x: " + jsArray_1_11_x_x.length());
					
					// Element [1] holds entries whose first element is a word list, and every word
					// of every entry goes into the same Synonym; e.g.
					// ["noun",[[["house","home"]],[["dwelling"]]]] gives one noun group with three
					// words.
					for(int x=0; x < jsArray_1_11_x_x.length(); x++){
						jsArray_1_11_x_x_x = jsArray_1_11_x_x.getJSONArray(x);
						Log.d(TAG, "size_1_11_x_x_x: " + jsArray_1_11_x_x_x.length());
						jsArray_1_11_x_x_x_x = jsArray_1_11_x_x_x.getJSONArray(0);
						Log.d(TAG, "size_1_11_x_x_x_x: " + jsArray_1_11_x_x_x_x.length());
						
						for(int z=0; z<jsArray_1_11_x_x_x_x.length(); z++){
							Log.d(TAG, "string [" + z + "] 1_11_x_x_x_x: " + jsArray_1_11_x_x_x_x.getString(z));
							mSynonym[i].add(jsArray_1_11_x_x_x_x.getString(z));
						}
					}
				}				
			}
			
			// Obtenemos la definición del diccionario
			if(!jsArray_1.isNull(12)){
				// The variable named for index 11 is reused here to hold the index-12 array.
				jsArray_1_11 = jsArray_1.getJSONArray(12);
				Log.d(TAG, "size_1_12: " + jsArray_1_11.length());				
							
				mDefinition = new Definition[jsArray_1_11.length()];
				
				// Verificaremos todos los arreglos disponibles
				for(int x=0; x < jsArray_1_11.length(); x++){
					jsArray_1_11_x = jsArray_1_11.getJSONArray(x);
					Log.d(TAG, "size_1_12_x: " + jsArray_1_11_x.length());
					Log.d(TAG, "string 0 1_12_x: " + jsArray_1_11_x.getString(0));
					
					// El contenido [0] almacena el tipo de palabra (verb, noun, etc.)
					mDefinition[x] = new Definition(jsArray_1_11_x.getString(0));
					jsArray_1_11_x_x = jsArray_1_11_x.getJSONArray(1);
					Log.d(TAG, "size 1_12_x_x: " + jsArray_1_11_x_x.length());
									
					for(int i=0; i<jsArray_1_11_x_x.length(); i++){
						jsArray_1_11_x_x_x = jsArray_1_11_x_x.getJSONArray(i);
						Log.d(TAG, "size 1_12_x_x_x: " + jsArray_1_11_x_x_x.length());
										
						Log.d(TAG, "string [" + i + "] 1_12_x_x_x: " + jsArray_1_11_x_x_x.getString(0));
						
						// isNull also covers entries with fewer than three elements, which are
						// then stored without an example.
						if(!jsArray_1_11_x_x_x.isNull(2)){
							Log.d(TAG, "string [" + i + "] 1_12_x_x_x: " + jsArray_1_11_x_x_x.getString(2));
							// El contenido [0] almacena la definición de la palabra
							// El contenido [2] almacena un ejemplo de uso
							mDefinition[x].addDefinition(jsArray_1_11_x_x_x.getString(0), jsArray_1_11_x_x_x.getString(2));
						}else{
							// Definición sin ejemplo
							mDefinition[x].addDefinition(jsArray_1_11_x_x_x.getString(0));
						}
					}
				}
			}
			
		}catch(Exception erS){
			// An exception stops parsing where it happened. Both sections are dropped, so none is
			// left half filled.
			erS.printStackTrace();
			mDefinition = null;
			mSynonym = null;
		}
	}
	
	public String getContentTxt(){
		return (getDefinitionTxt() + getSynonymsTxt());
	}
	
	public String getContent(){
		return mContext.getResources().getString(R.string.define_css) + getDefinition() + getSynonyms();
	}
	
	private String getDefinitionTxt(){
		StringBuilder sBuilder = new StringBuilder();
		
		if(mDefinition != null){			
			sBuilder.append("Definitions of ");
			sBuilder.append(mWord.toLowerCase());
			sBuilder.append("\n\n");
			
			for(int i=0; i<mDefinition.length; i++){
				// A blank part-of-speech label omits the "(type)" header line, whereas the HTML
				// version prints the div regardless.
				if(!mDefinition[i].getTypeWord().isEmpty()){
					sBuilder.append("(");
					sBuilder.append(mDefinition[i].getTypeWord());
					sBuilder.append(")\n");
				}
				
				for(int x=0; x<mDefinition[i].getSize(); x++){
					// Numbering restarts at 1 for each part of speech, e.g. "1. to run", followed
					// by a quoted example line when one exists.
					sBuilder.append((x+1));
					sBuilder.append(". ");
					sBuilder.append(mDefinition[i].getDefinition(x));
					sBuilder.append("\n");
					
					if(mDefinition[i].getExample(x) != null){
						sBuilder.append("\"");
						sBuilder.append(mDefinition[i].getExample(x));
						sBuilder.append("\"\n");
					}
				}
				
				// A blank line separates the groups, and the text ends with one, so the synonyms
				// start after an empty line.
				sBuilder.append("\n");
			}
		}else{
			sBuilder.append("No existe la definición de la palabra que buscas");
		}
		
		return sBuilder.toString();
	}
	
	private String getDefinition(){
		StringBuilder sBuilder = new StringBuilder();
		
		if(mDefinition != null){			
			// Each group renders as a type_word div and an <ol>; an example follows its <li>
			// inside <dl><dd class="example">.
			sBuilder.append("<h2>Definitions</h2>");
			
			for(int i=0; i<mDefinition.length; i++){
				sBuilder.append("<div class=\"type_word\">");
				sBuilder.append(mDefinition[i].getTypeWord());
				sBuilder.append("</div><ol>");				
				
				for(int x=0; x<mDefinition[i].getSize(); x++){
					sBuilder.append("<li>");
					sBuilder.append(mDefinition[i].getDefinition(x));
					sBuilder.append("</li>");
					
					if(mDefinition[i].getExample(x) != null){
						sBuilder.append("<dl><dd class=\"example\">");
						sBuilder.append(mDefinition[i].getExample(x));
						sBuilder.append("</dd></dl>");
					}
				}
				
				sBuilder.append("</ol>");
			}
		}else{
			sBuilder.append("<h6>No existe la definición de la palabra que buscas</h6>");
		}
		
		return sBuilder.toString();
	}
	
	private String getSynonymsTxt(){
		StringBuilder sBuilder = new StringBuilder();
		
		if(mSynonym != null){
			sBuilder.append("Synonyms of ");
			sBuilder.append(mWord.toLowerCase());
			sBuilder.append("\n\n");
			
			for(int i=0; i<mSynonym.length; i++){
				sBuilder.append("(");
				sBuilder.append(mSynonym[i].getType());
				sBuilder.append(")\n");
				
				for(int x=0; x<mSynonym[i].getSize(); x++){
					// A comma goes before every word but the first, e.g.
					// ["house","home","dwelling"] gives "house, home, dwelling".
					if(x != 0){						
						sBuilder.append(", ");							
					}
					
					sBuilder.append(mSynonym[i].get(x));
				}
				
				sBuilder.append("\n");
			}
		}
		
		return sBuilder.toString();
	}
	
	private String getSynonyms(){
		StringBuilder sBuilder = new StringBuilder();
		
		if(mSynonym != null){
			sBuilder.append("<h2>Synonyms</h2>");
			
			for(int i=0; i<mSynonym.length; i++){
				sBuilder.append("<div class=\"type_word\">");
				sBuilder.append(mSynonym[i].getType());
				// All synonyms of one group share a single dd, comma-joined as in the text
				// version.
				sBuilder.append("</div><dl><dd>");
				
				for(int x=0; x<mSynonym[i].getSize(); x++){
					if(x != 0){						
						sBuilder.append(", ");							
					}
					
					sBuilder.append(mSynonym[i].get(x));
				}
				
				sBuilder.append("</dd></dl>");
			}
		}
		
		return sBuilder.toString();
	}
}
