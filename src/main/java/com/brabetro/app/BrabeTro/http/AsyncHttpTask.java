/*
 * Runs the HTTP request that an HttpHandler supplies on a background thread and hands the response
 * body back as a string. The handler's onInit runs before the work and its onResponse after it,
 * both on the UI thread through AsyncTask. In between, doInBackground builds a new
 * DefaultHttpClient, executes the request and reads the entity as text. Any exception during the
 * request becomes a fixed no-connection message, so onResponse gets either the body or that text.
 */
package com.brabetro.app.BrabeTro.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AsyncHttpTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "AsyncHttpTask";
    private HttpHandler httpHandler;
    private HttpClient http;

    public AsyncHttpTask(HttpHandler httpHandler){
        this.httpHandler = httpHandler;
    }

    @Override
    protected void onPreExecute() {
        httpHandler.onInit();
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays empty when the response has no entity, so the handler then receives an empty
        // string.
        String result = "";
        try {
        	
        	http = new DefaultHttpClient();
        	HttpResponse httpResponse = http.execute(httpHandler.getHttpRequestMethod());
        	
        	HttpEntity httpEntity = httpResponse.getEntity();
        	
            if(httpEntity != null) {
            	Log.d(TAG, "Encoding: "+ httpEntity.getContentType());
            	Log.d(TAG, "Encoding 2: "+ EntityUtils.getContentCharSet(httpEntity));
            	InputStream inStream = httpEntity.getContent();
            	// The charset comes from the entity's Content-Type; when it names none,
            	// convertInputStreamToString falls back to UTF-8.
            	result = convertInputStreamToString(inStream, EntityUtils.getContentCharSet(httpEntity));
            	inStream.close();
            }
        } catch (Exception ex) {
        	Log.d(TAG, "" + ex.getLocalizedMessage());
        	Log.e(TAG, "Error la conexion HTTP no se pudo realizar - " + ex.toString());
        	
        	result = "No tienes conexión.\n La conexión Wi-Fi y los datos móviles no están disponibles.";
        } finally {
        	// Releases the client's connections after the request, failed or not.
        	http.getConnectionManager().shutdown();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Receives the body, an empty string or the no-connection message.
        httpHandler.onResponse(result);
    }

    /**
     * readLine drops line terminators, so the lines are joined with no separator: "a\nb" becomes
     * "ab". A response that names no charset is read as UTF-8.
     */
    private static String convertInputStreamToString(InputStream is, String encoding) throws IOException {
        BufferedReader buffer = new BufferedReader(new InputStreamReader(is, encoding != null ? encoding : "UTF-8"));
        String line;
        String aux = "";

        while ((line = buffer.readLine()) != null)
            aux+=line;

        is.close();
        return aux;
    }

}
