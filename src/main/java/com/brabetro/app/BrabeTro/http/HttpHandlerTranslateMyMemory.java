package com.brabetro.app.BrabeTro.http;

import com.brabetro.app.BrabeTro.object.HttpInfoRequest;

/**
 * Subclasses supply the HttpInfoRequest used for the MyMemory translation and receive onInit
 * before and onResponse after the task.
 */
public abstract class HttpHandlerTranslateMyMemory {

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
	 * AsyncHttpTaskTranslateMyMemory.
	 */
	public void execute() {
		// An AsyncTask runs only once, so each call creates a new task.
		new AsyncHttpTaskTranslateMyMemory(this).execute();
	}
}
