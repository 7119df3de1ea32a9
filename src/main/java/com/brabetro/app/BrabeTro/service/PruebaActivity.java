/*
 * Shows the "textClip" intent extra in a text view inflated from a layout and wrapped in a
 * vertical LinearLayout with a rounded background. That wrapper becomes the content view, with
 * full width, 100 px height and small side and bottom margins.
 */
package com.brabetro.app.BrabeTro.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetro.app.BrabeTro.R;

public class PruebaActivity extends Activity {

	String text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// text is read from the intent on every creation, as a recreation from saved state keeps
		// the same intent.
		Bundle extras = getIntent().getExtras();
		
		if(extras == null) {
			// With no extras, the text view is given null text.
			text= null;
		} else {
			text= extras.getString("textClip");
		}
		
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.prueba, null);
		TextView tvPrueba = (TextView) view.findViewById(R.id.tvPrueba);
		tvPrueba.setText(text);
		
		// The height of 100 and the margins are raw pixels, not dp.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
		params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
		params.setMargins(20, 0, 20, 10);
		
		LinearLayout lDialog = new LinearLayout(this);
		lDialog.setOrientation(LinearLayout.VERTICAL);
		lDialog.setBackgroundResource(R.drawable.translate_corner_round);
		lDialog.addView(view);
		
		// requestWindowFeature must be called before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(lDialog, params);
	}

}
