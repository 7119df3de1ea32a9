/*
 * Declares an empty FragmentActivity whose onCreate only calls the superclass.
 */
package com.brabetro.app.BrabeTro.service;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class Prueba extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
