package com.brabetro.app.BrabeTro.http;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.brabetro.app.BrabeTro.object.DetectLanguage2;
import com.brabetro.app.BrabeTro.object.HttpInfoRequest;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Translates the query of the handler's HttpInfoRequest in requests of at most 500 characters
 * each. It returns the first response's JSON with every chunk's translation joined into it, plus
 * sourceLang and targetLang. onInit runs before the background work and onResponse receives the
 * result.
 */
public class AsyncHttpTaskTranslateMyMemoryBAK extends
		AsyncTask<String, Void, String> {

	private HttpHandlerTranslateMyMemory httpHandler;
	private HttpInfoRequest httpInfo;

	/**
	 * Constructor de la clase
	 * 
	 * @param httpHandler
	 *            Manejador utilizado para capturar los metodos
	 */
	public AsyncHttpTaskTranslateMyMemoryBAK(
			HttpHandlerTranslateMyMemory httpHandler) {
		this.httpHandler = httpHandler;
	}

	/**
	 * Metodo que se ejecuta antes de realizar la operacion este invoca el
	 * metodo onInit definido en HttpHandlerTranslateMyMemory
	 */
	@Override
	protected void onPreExecute() {
		this.httpHandler.onInit();
	}

	/**
	 * Metodo que realiza la conexion con un servicio web
	 * */
	@Override
	protected String doInBackground(String... data) {

		httpInfo = httpHandler.getHttpInfoRequest();
		String parameters = httpInfo.getParameters();

		// Obtiene el lenguaje seleccionado y agrega el lenguaje encontrado en
		// sourceLang para la peticion al servidor
		if (parameters.contains("langpair=auto")) {
			// Detection runs before the text is marked up, so it sends the plain original query.
			String sourceLang = detectQueryLanguage();
			parameters = parameters.replace("langpair=auto", "langpair="
					+ sourceLang);
			httpInfo.setParameters(parameters);
		}

		//Convierte cada grupo de saltos de linea en un arroba, una n por cada \n y un punto. 
		//Obteniendo @n., esto se hace para conocer si el siguiente salto de linea empezaba en mayuscula o no
		String result = "";
		int indexPoint = 0;
		int indexLastPoint = 0;
		ArrayList<Boolean> lCapitalize = new ArrayList<Boolean>();

		String text = httpInfo.getQuery().replaceAll("([\n]+)", "@$1.")
				.replaceAll("\n", "n");
		Log.d("ASYNC_MYMEMORY", "Text sin break: " + text);
		
		//Si el tamaño del texto es mayor a 500 se empieza el proceso para dividirlo en segmentos de 500 caracteres
		//para traducirlos por separado y luego concatenarlos
		if (text.length()>500) {
			// Recorre todo el texto buscando caracteres de puntos para cortar
			// secuencias de menos de 500 caracteres y traducirlas de manera
			// independiente, tambien se recorre de nuevo hasta llegar a un caracter
			// que no sea un espacio (' ') y almacena en un vector lCapitalize la condicion si la siguiente
			// letra despues de un salto de linea es mayuscula o minuscula, al final se
			// concatena el resultado
			int i = 0;
			
			while (i < text.length()) {

				// Once 500 characters have passed since indexLastPoint, the text up to the last
				// cut found (indexPoint) is sent. This keeps chunks ending after a dot; with no cut
				// since indexLastPoint, the chunk ends at the limit.
				if ((i - indexLastPoint) == 500) {
					if (indexPoint == indexLastPoint) {
						indexPoint = i;
					}
					httpInfo.setParameters(parameters + "&q="
							+ Uri.encode(text.substring(indexLastPoint, indexPoint)));
					HttpRequestMethod httpReq = new HttpRequestMethod(httpInfo);
					String json = httpReq.connect2();
					result = concatJsonTranslated(result, json);
					indexLastPoint = indexPoint;
				}
				// After a dot, skip to the next space or dot, then past any spaces. j then points
				// at the first character of the next segment.
				if (text.charAt(i) == '.') {
					int j = i + 1;
					while (j < text.length()) {
						if (text.charAt(j) == ' ' || text.charAt(j) == '.') {
							j++;
							while (j < text.length()) {
								if (text.charAt(j) != ' ') {
									break;
								}
								j++;
							}
							break;
						}
						j++;
					}
					if (j < text.length()) {
						int asciiValue = (int) text.charAt(j);
						// Only ASCII A-Z (65 to 90) counts as upper case. There is one entry per
						// cut, in text order.
						boolean isUpper = (asciiValue > 64 && asciiValue < 91) ? true : false;
						lCapitalize.add(isUpper);
						if ((j - indexLastPoint) < 500) {
							indexPoint = j;
							// The i++ at the bottom of the loop makes the scan resume at j.
							i = j - 1;
						}
					}
				}
				i++;
			}
		}

		// Despues de haber acotado los segmentos de 500 caracteres en el
		// texto se envia el resto a partir de indexLastPoint y se
		// llama al servidor con el fin de agrupar los resultados y despues
		// realizar la concatenacion de todos los resultados
		httpInfo.setParameters(parameters + "&q="
				+ Uri.encode(text.substring(indexLastPoint)));
		// The tail from indexLastPoint is always sent. For text of 500 characters or fewer, this
		// is the only translation request.
		HttpRequestMethod httpRequest = new HttpRequestMethod(httpInfo);
		String json = httpRequest.connect2();
		result = concatJsonTranslated(result, json);
		//Aqui se descartan los saltos de linea puestos en la cadena en un inicio "@n."
		// Each n of a marker becomes a line break, and the marker's @ and dot go.
		result= result.replaceAll("(@|\\G)n(?:(?=n+\\.)|\\.)", "\n");    

		//Ejecuta un ciclo para convertir la primera letra despues de un salto de linea a 
		//Mayuscula o minuscula segun lo almacenado en el vector lCapitalize
		int cPosition = 0;
		int count = 0;
		char letra;
		boolean foundPoint = false;
		char[] characters = result.toCharArray();
		// After each dot, the next ASCII letter takes the case recorded in lCapitalize, in order.
		// The loop ends when every entry has been used or the translated text ends.
		int endText = result.indexOf("\",\"match");
		while (count != lCapitalize.size() && cPosition < endText) {				
			letra = characters[cPosition];
			if (letra == '.') {
				foundPoint = true;
			}
			if (foundPoint && ((letra > 64 && letra < 91) || (letra > 96 && letra < 123))) {	
				if (lCapitalize.get(count)) {
					characters[cPosition] = Character.toUpperCase(letra);
				}						
				else {
					characters[cPosition] = Character.toLowerCase(letra);
				}					
				foundPoint = false;
				count++;
			}
			cPosition++;
		}
		result = new String(characters);
		// Se extrae la informacion de los lenguajes seleccionados y agrega
		// los elementos "sourceLang" y "targetLang" al resultado
		int index = parameters.indexOf("langpair=");
		// Fixed offsets expect two-letter codes with a three-character separator. For example,
		// "langpair=es%7Cen" gives "es" at index+9..11 and "en" at index+14..16.
		String sourceLang = parameters.substring(index + 9, index + 11);
		String targetlang = parameters.substring(index + 14, index + 16);
		return concatJsonLanguage(result, sourceLang, targetlang);
	}

	/**
	 * Metodo que se ejecuta despues de realizar la operacion este invoca el
	 * metodo onResponse definido en HttpHandlerTranslateMyMemory
	 */
	@Override
	protected void onPostExecute(String response) {
		this.httpHandler.onResponse(response);
	}

	/**
	 * Asks translate.google.com with sl=auto. The code DetectLanguage2 parses from the reply
	 * replaces "auto" in langpair.
	 */
	private String detectQueryLanguage() {

		// Crear objeto a partir de Builder para especificar parametros de la
		// url
		Uri.Builder builder = new Uri.Builder()
				.appendQueryParameter("client", "qlt")
				.appendQueryParameter("sl", "auto")
				.appendQueryParameter("tl", Locale.getDefault().getLanguage())
				.appendQueryParameter("ie", "UTF-8")
				.appendQueryParameter("oe", "UTF-8")
				.appendQueryParameter("text", httpInfo.getQuery());

		HttpRequestMethod httpDetectLanguage = new HttpRequestMethod("POST",
				"https://translate.google.com/", "translate_a/t", builder
						.build().getEncodedQuery());
		String json = httpDetectLanguage.connect2();

		DetectLanguage2 detectLanguage = new DetectLanguage2();
		detectLanguage.parse(json);
		Log.d("ASYNC_TRANS_MYMEMORY", "Language: "
				+ detectLanguage.getLanguage());

		return detectLanguage.getLanguage();
	}

	// Concatena varias peticiones JSON realizadas al servidor con el fin de
	// agruparlas en un solo resultado
	private String concatJsonTranslated(String previousJson,
			String currentJson) {

		String result;
		// The first chunk's response is kept whole; later chunks only add their text to it.
		if (previousJson.length() == 0) {
			result = currentJson;
		} else {
			// The new text goes just before "\",\"match" in the previous JSON, after a space. The
			// +18 skips the 17 characters of "\"translatedText\":" and the opening quote.
			int indexEndPrevious = previousJson.indexOf("\",\"match");
			int indexStartCurrent = currentJson.indexOf("\"translatedText\":");
			int indexEndCurrent = currentJson.indexOf("\",\"match");
			result = previousJson.substring(0, indexEndPrevious) + " "
					+ currentJson.substring(indexStartCurrent + 18, indexEndCurrent)
					+ previousJson.substring(indexEndPrevious);
		}
		return result;
	}

	// Concatena al resultado JSON los lenguajes seleccionados
	private String concatJsonLanguage(String json, String sourceLang,
			String targetLang) {

		StringBuilder result = new StringBuilder();
		// Obtiene el primer indice de la respuesta antes de la palabra requerida
		// para adjuntar los nuevos elementos JSON
		int index = json.indexOf("\"translatedText");
		result.append(json.substring(0, index));
		result.append("\"sourceLang\":\"");
		result.append(sourceLang);
		result.append("\",");
		result.append("\"targetLang\":\"");
		result.append(targetLang);
		result.append("\",");
		result.append(json.substring(index));
		Log.d("TASK_MYMEORY", "Concatenacion: " + result.toString());
		return result.toString();
	}
}
