package com.brabetro.app.BrabeTro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the text in the extra "clip" to ACTION_SEND as text/plain and closes.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent iSendShare = new Intent(Intent.ACTION_SEND);
		iSendShare.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("clip"));
		iSendShare.setType("text/plain");
		startActivity(iSendShare);
		finish();
	}
}
