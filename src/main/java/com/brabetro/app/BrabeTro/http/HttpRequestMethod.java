package com.brabetro.app.BrabeTro.http;

import android.util.Log;

import com.brabetro.app.BrabeTro.object.HttpInfoRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends one GET or POST request. For GET the parameters go into the URL; otherwise they become the
 * form-encoded body.
 */
public class HttpRequestMethod {

	private String method;
	private String parameters;
	private URL url;
	private HttpsURLConnection http;
	private static final String TAG = "HttpRequestMethod";

	public HttpRequestMethod(String method, String domain, String path,
			String parameters) {
		StringBuilder strUrl = new StringBuilder();
		strUrl.append(domain);
		strUrl.append(path);
		// The check is case-sensitive: any method other than "GET" keeps the parameters as a body.
		// Domain and path are joined without a separator, so the domain must end in "/".
		if (method.equals("GET")) {
			strUrl.append("?");
			strUrl.append(parameters);
		} else
			this.parameters = parameters;

		this.method = method;
		try {
			Log.d(TAG, "Url: " + strUrl.toString());
			Log.d(TAG, "Parameters: " + parameters);
			// A malformed URL is only logged, and url is left null.
			url = new URL(strUrl.toString());
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The URL comes complete from HttpInfoRequest. Parameters are kept only for POST, so GET
	 * parameters must already be in that URL.
	 */
	public HttpRequestMethod(HttpInfoRequest httpInfo) {
		method = httpInfo.getMethod();
		url = httpInfo.getCompleteUrl();
		if (method.equals("POST")) {
			parameters = httpInfo.getParameters();
		}
	}

	/**
	 * Agrega un parametro mas al request
	 * 
	 * @param variable
	 *            variable que del url
	 * @param value
	 *            valor de la variable
	 */
	public void addParameter(String variable, String value) {
		// The value is appended as given; it is not encoded here.
		parameters += "&" + variable + "=" + value;
	}

	/**
	 * Uses the Apache HttpClient. Any exception is logged and "" is returned, so callers see an
	 * empty string on failure.
	 */
	public String connect2() {

		String response = "";
		Log.d(TAG, "level 1");
		HttpClient httpClient = new DefaultHttpClient();
		try {

			HttpResponse httpResponse;
			Log.d(TAG, "level 2");
			Log.d(TAG, "level 3");
			if (method.equals("POST")) {
				Log.d(TAG, "level 4");
				Log.d(TAG, "URL: " + url);
				HttpPost httpPost = new HttpPost(url.toURI());
				Log.d(TAG, "level 5");
				httpPost.setHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				Log.d(TAG, "level 6");
				Log.d(TAG, "parameters: " + parameters);
				StringEntity se = new StringEntity(parameters);
				Log.d(TAG, "level 7");
				httpPost.setEntity(se);
				Log.d(TAG, "level 8");
				httpResponse = httpClient.execute(httpPost);
				Log.d(TAG, "level 9");
			} else {
				HttpGet httpGet = new HttpGet(url.toURI());
				Log.d(TAG, "URL: " + url);
				httpResponse = httpClient.execute(httpGet);
			}

			Log.i(TAG,
					"Encoding: "
							+ httpResponse.getEntity().getContentType());
			Log.i(TAG,
					"Encoding: "
							+ EntityUtils.getContentCharSet(httpResponse
									.getEntity()));
			Log.i(TAG, "Status Code = "
					+ httpResponse.getStatusLine().getStatusCode());
			// Obtener la respuesta de la conexion.
			InputStream in = httpResponse.getEntity().getContent();
			Log.d(TAG, "level 10");
			// The body is decoded with the charset named in the response's Content-Type, or as
			// UTF-8 when it names none.
			String charset = EntityUtils.getContentCharSet(httpResponse
					.getEntity());
			Log.d(TAG, "level 11");
			response = convertInputStreamToString(in, charset);
			Log.d(TAG, "level 12");
		} catch (Exception ex) {
			Log.e(TAG, "Error la conexion HTTP no se pudo realizar - "
					+ ex.toString());
			ex.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// Retornemos el resultado.
		return response;
	}

	/**
	 * Realiza una conexion HTTP, este puede ser GET/POST y devuelve el
	 * resultado de la conexion, tambien el metodo cierra la conexion una vez
	 * finalizada.
	 * 
	 * @return Devuelve el resultado de la conexion al servidor
	 */
	public String connect() {

		// Cadena que almacenara la respuesta del servidor.
		String response = "";
		try {
			// The cast admits only https URLs. Any other URL throws here, which the catch turns
			// into an empty response.
			http = (HttpsURLConnection) url.openConnection();
			http.setRequestProperty("Cache-Control", "no-cache");

			http.setRequestMethod(method);
			Log.d(TAG, "Nivel 1");
			if (method.equals("POST")) {
				// Output must be enabled before getOutputStream. Fixed-length mode sends a
				// Content-Length header instead of a chunked body.
				http.setDoOutput(true);
				Log.d(TAG, "Nivel 2");
				http.setFixedLengthStreamingMode(parameters.getBytes().length);
				Log.d(TAG, "Nivel 3");
				http.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				Log.d(TAG, "Nivel 4");
				OutputStream outStream = http.getOutputStream();

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(outStream, "UTF-8"));
				writer.write(parameters);
				writer.flush();
				writer.close();

				outStream.close();
				Log.d(TAG, "Nivel 5");

				Log.d(TAG, "Nivel 6");
			}
			Log.d(TAG, "Code: " + http.getResponseCode() + " - "
					+ http.getResponseMessage());
			Log.d(TAG, "Nivel 7");
			// Obtener la respuesta de la conexion.
			InputStream inStream = new BufferedInputStream(
					http.getInputStream());
			Log.d(TAG, "Nivel 8");
			response = convertInputStreamToString(inStream, "UTF-8");

			Log.d(TAG, "Nivel 9");
			// Cerrar el flujo de entrada.

			inStream.close();

		} catch (Exception ex) {
			Log.e(TAG, "Error la conexion HTTP no se pudo realizar - "
					+ ex.toString());
			ex.printStackTrace();

		} finally {
			// The connection is released on failure as well as on success.
			if (http != null) {
				http.disconnect();
			}
		}
		// Retornemos el resultado.
		return response;
	}

	// Proceso que convierte el contenido del InputStream devuelto
	// en una cadena de texto.
	private static String convertInputStreamToString(InputStream inputStream,
			String charsetName) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream, charsetName != null ? charsetName : "UTF-8"));
		String line = "";
		String result = "";
		// readLine drops line terminators, so a multi-line body comes back joined without
		// newlines.
		while ((line = bufferedReader.readLine()) != null)
			result += line;
		inputStream.close();
		return result;
	}
}
