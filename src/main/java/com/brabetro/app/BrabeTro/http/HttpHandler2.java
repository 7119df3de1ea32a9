package com.brabetro.app.BrabeTro.http;

import com.brabetro.app.BrabeTro.object.HttpInfoRequest;

/**
 * Subclasses supply an HttpInfoRequest and receive onInit before it runs and onResponse with its
 * result.
 */
public abstract class HttpHandler2 {

	/**
	 * Este metodo es utilizado para controlar la operacion antes de ser
	 * ejecutada
	 */
	public abstract void onInit();

	/**
	 * Este metodo es utilizado para manipular el resultado de la operacion
	 * 
	 * @param response
	 *            Contiene el resultado de la operacion
	 */
	public abstract void onResponse(String response);

	/**
	 * @return Contiene el metodo de conexion (GET/POST), la URL del servidor y
	 *         los parametros en caso de ser POST
	 */
	public abstract HttpInfoRequest getHttpInfoRequest();

	/**
	 * Metodo invocado para ejecutar una operacion HTTP mediante
	 * AsyncHttpTask2.
	 */
	public void execute() {
		// An AsyncTask runs only once, so each call creates a new task.
		new AsyncHttpTask2(this).execute();
	}
}
