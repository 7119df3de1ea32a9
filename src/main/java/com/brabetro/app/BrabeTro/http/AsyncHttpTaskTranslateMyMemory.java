package com.brabetro.app.BrabeTro.http;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brabetro.app.BrabeTro.object.DetectLanguage3;
import com.brabetro.app.BrabeTro.object.HttpInfoRequest;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Translates the query. An "auto" source is replaced by the detected language, and texts over 500
 * characters go in chunks. Line breaks and the case after periods are then restored, and the
 * source and target codes are added.
 */
public class AsyncHttpTaskTranslateMyMemory extends AsyncTask<String, Void, String>{
	private static final String TAG = "AsyncHttpTransMyMemory";

	private HttpHandlerTranslateMyMemory httpHandler;
	private HttpInfoRequest httpInfo;
	
	public AsyncHttpTaskTranslateMyMemory(HttpHandlerTranslateMyMemory httpHandler){
		
		this.httpHandler = httpHandler;
	}
	
	@Override
    protected void onPreExecute() {
        httpHandler.onInit();
    }

	@Override
	protected String doInBackground(String... params) {
		
		httpInfo = httpHandler.getHttpInfoRequest();
		
		// check dynamic language source
		String currentParameter = httpInfo.getParameters();
		if(currentParameter.contains("langpair=auto")){
			String sourceLang = detectQueryLanguage();
			// For example, "langpair=auto" becomes "langpair=es" when the detected code is "es".
			currentParameter = currentParameter.replace("langpair=auto", "langpair="+sourceLang);
			httpInfo.setParameters(currentParameter);
		}
		
		// Texts longer than 500 characters are sent in several requests
		int beginIndex = 0;
		String json = "";
		ArrayList<Boolean> lCapitalize = new ArrayList<Boolean>();
		ArrayList<Integer> lBreak = new ArrayList<Integer>();
		String query =  httpInfo.getQuery();
		Log.d(TAG, "Text sin break: "+ query);
		
		// Queries of 500 characters or fewer take one request: no chunk is cut before the end,
		// but their line breaks and cases are still recorded for toLineBreak and toUpperAndLowerCase.
		{
			
			boolean puntoDetect = false;
			int endIndex = 0;
			boolean lineBreak = false;
			int countLineBreak = 0;
			char caracter;
			
			for(int i = 0; i<query.length(); i++){
				// add query parameter
				if((i-beginIndex) == 500){
					// The chunk ends at endIndex, the last sentence-starting letter found, so it
					// stops just before a sentence. A chunk with no such letter ends at the limit.
					if(endIndex == beginIndex){
						endIndex = i;
					}
					httpInfo.setParameters(currentParameter+"&q="+ encodeQuery(query.substring(beginIndex, endIndex)));
					
					// connect to the server
					HttpRequestMethod httpReq = new HttpRequestMethod(httpInfo);
					String jsonSubstring = httpReq.connect2();
					Log.d(TAG, "Result Json: "+ jsonSubstring);
					
					// concat substring
					json = concatJsonTranslated(json, jsonSubstring);
					// The next chunk starts at that letter. Characters from endIndex to i are sent
					// again with it.
					beginIndex = endIndex;
				}
				
				// detect first letter upper or lower case after period
				caracter = query.charAt(i);
				if(caracter == '.'){
					puntoDetect = true;
				}
				else if (caracter == '\n'){
					lineBreak = true;
					countLineBreak++;
				}
				else{
					// Letter after a period: remember its case and a possible split point
					if( puntoDetect && ((caracter>='A' && caracter<='Z') || (caracter>='a' && caracter<='z'))){
						// One entry per letter after a period, in text order. toUpperAndLowerCase
						// consumes them in the same order.
						lCapitalize.add((caracter>='A' && caracter<='Z'));
						puntoDetect = false;
						
						// A letter is a split point only if it is more than 4 characters short of
						// the limit. With beginIndex 0, i = 495 qualifies and i = 496 does not.
						if(((i+4)-beginIndex) < 500){
							endIndex = i;
						}
					}
					if(lineBreak){
						// Stores the length of each newline run when the next non-period character
						// arrives. toLineBreak expands the " n." markers with these counts in
						// order.
						lBreak.add(countLineBreak);
						countLineBreak = 0;
						lineBreak = false;
					}
				}
			}
			// A run of line breaks at the very end of the query
			if(lineBreak){
				lBreak.add(countLineBreak);
			}
		}
		// Sends the last chunk, or the whole query, from beginIndex to the end.
		httpInfo.setParameters(currentParameter+"&q="+encodeQuery(query.substring(beginIndex)));
		
		HttpRequestMethod httpRequest = new HttpRequestMethod(httpInfo);
		String jsonSubstring = httpRequest.connect2();	
		json = concatJsonTranslated(json, jsonSubstring);
		Log.d(TAG, "RESULT: "+ json);
		
		// Reconstruir el numero de saltos de linea
		json = toLineBreak(json, lBreak);
		
		// Respetar las maysculas y minusculas siguiendo las reglas del origen del texto
		json = toUpperAndLowerCase(json, lCapitalize);
		
		// concat language source and target
		String idiomaOrigen = currentParameter.substring(currentParameter.indexOf("langpair=")+9, currentParameter.indexOf("langpair=")+11);
		String idiomaDestino = currentParameter.substring(currentParameter.indexOf("langpair=")+14, currentParameter.indexOf("langpair=")+16);	

		return concatJsonLanguage(json, idiomaOrigen, idiomaDestino);
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		httpHandler.onResponse(result);
	}
	
	private String detectQueryLanguage(){
		Uri.Builder builder = new Uri.Builder()
		.appendQueryParameter("client", "qlt")
		.appendQueryParameter("sl", "auto")
		.appendQueryParameter("tl", Locale.getDefault().getLanguage())
    	.appendQueryParameter("ie", "UTF-8")
		.appendQueryParameter("oe", "UTF-8")
		.appendQueryParameter("text", httpInfo.getQuery());
		
		String param = builder.build().getEncodedQuery();
		
		// Send the auto-detect request to translate.google as POST
		HttpRequestMethod httpDetectLanguage = new HttpRequestMethod("POST", "https://translate.google.com/", "translate_a/t",  param);
		String json = httpDetectLanguage.connect2();
		
		// create an json object to detect the language
    	DetectLanguage3 detectLanguage = new DetectLanguage3(httpInfo.getQuery());
    	detectLanguage.parse(json);
    	Log.d(TAG, "Language: "+detectLanguage.getLanguage());
    	
    	return detectLanguage.getLanguage();
	}
	
	
	/**
	 * Appends json2's translation to json1's, joined by a space: "Hello" and "World" become "Hello
	 * World". +18 skips "translatedText":" with its opening quote. An empty json1 yields json2,
	 * and a null translation in json2 is dropped.
	 */
	private String concatJsonTranslated(String json1, String json2){
		String result;
		
		if(json1.length() == 0){
			result = json2;
		}
		else{
			if(json2.contains("\"translatedText\":null")){
				result = json1;
			}
			else{
				StringBuilder sBuilder = new StringBuilder();
				int index1Concat = json1.indexOf("\",\"match");
				int index2Concat = json2.indexOf("\"translatedText\":");
				int index3Concat = json2.indexOf("\",\"match");
				
				sBuilder.append(json1.substring(0, index1Concat));
				sBuilder.append(" ");
				sBuilder.append(json2.substring(index2Concat+18, index3Concat));
				sBuilder.append(json1.substring(index1Concat));
				
				Log.d(TAG, "Concat: "+sBuilder.toString());
				result = sBuilder.toString();
			}
		}
		
		return result;
	}
	
	/**
	 * Inserts the codes before the first "translatedText": {"translatedText":... becomes
	 * {"sourceLang":"es","targetLang":"en","translatedText":.... That key must be present.
	 */
	private String concatJsonLanguage(String json, String idioma1, String idioma2){
		StringBuilder sBuilder = new StringBuilder();
		
		int index = json.indexOf("\"translatedText");

		sBuilder.append(json.substring(0, index));
		sBuilder.append("\"sourceLang\":\"");
		sBuilder.append(idioma1);
		sBuilder.append("\",");
		sBuilder.append("\"targetLang\":\"");
		sBuilder.append(idioma2);
		sBuilder.append("\",");
		sBuilder.append(json.substring(index));
		
		Log.d(TAG, "Concatenacion: "+sBuilder.toString());
		return sBuilder.toString();
	}
	
	/**
	 * Replaces each " n." with the next count's worth of newlines and copies the rest once the
	 * counts run out. "a n. b" with [2] gives "a\n\n b".
	 */
	private String toLineBreak(String str, ArrayList<Integer> lBreak){
		StringBuilder sBuilder = new StringBuilder();
		int currentPos = 0;
		int countBreak = 0;
		char[] character =  str.toCharArray();
		
		// detect pattern & replace it
		while(currentPos<str.length() && (countBreak != lBreak.size())){
			
			if(character[currentPos] == ' ' && character[currentPos+1] == 'n' && character[currentPos+2] == '.'){
				for(int i = 0; i<lBreak.get(countBreak); i++){
					sBuilder.append("\n");
				}
				// Skip the rest of the " n." pattern
				countBreak++;
				currentPos += 2;
			}
			else{
				sBuilder.append(character[currentPos]);
			}
			currentPos++;
		}
		
		sBuilder.append(str.substring(currentPos));
		return sBuilder.toString();
	}
	
	/**
	 * Gives the first letter after each period the case recorded in lCapitalize, in order, and
	 * stops when the list is used up. Spaces between the period and the letter are skipped.
	 */
	private String toUpperAndLowerCase(String str, ArrayList<Boolean> lCapitalize){
		boolean puntoDetect = false;
		char[] character =  str.toCharArray();
		int countCapitalize = 0;
		
		// detect pattern & replace it
		for(int i=0; i<str.length() && (countCapitalize != lCapitalize.size()); i++){
			if(character[i] == '.'){
				puntoDetect = true;
			}		
			else{
				if( puntoDetect && ((character[i]>='A' && character[i]<='Z') || (character[i]>='a' && character[i]<='z'))){
					puntoDetect = false;
					if(lCapitalize.get(countCapitalize)){
						character[i] = Character.toUpperCase(character[i]);
					}
					else{
						character[i] = Character.toLowerCase(character[i]);
					}
					countCapitalize++;
				}
			}
		}
		
		return new String(character);
	}
	
	// Line breaks are sent as " n. " and restored by toLineBreak
	private String encodeQuery(String str){
		// Any run of newlines becomes a single marker: "a\n\nb" is sent as "a n. b" before
		// percent-encoding.
		return  Uri.encode(str.replaceAll("[\n]+", " n. "));
	}
	
	private String decodeResponse(String str){
		return str.replaceAll("\\\\n", "\n").replaceAll("\\.([\n]+)\\.", "$1");
	}
	
}
