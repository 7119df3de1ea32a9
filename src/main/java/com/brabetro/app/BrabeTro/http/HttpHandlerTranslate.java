package com.brabetro.app.BrabeTro.http;

import com.brabetro.app.BrabeTro.object.HttpInfoRequest;

/**
 * Subclasses supply an HttpInfoRequest and receive onInit before the task runs and onResponse with
 * its result.
 */
public abstract class HttpHandlerTranslate {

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
	 * AsyncHttpTaskTranslate.
	 */
	public void execute() {
		// An AsyncTask runs only once, so each call creates a new task.
		new AsyncHttpTaskTranslate(this).execute();
	}
}
