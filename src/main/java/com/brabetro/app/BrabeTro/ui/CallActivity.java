package com.brabetro.app.BrabeTro.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands the number in the extra "clip" to the dialer and closes.
 */
public class CallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String clip = getIntent().getStringExtra("clip");
		Intent iCall = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", clip, null));
		startActivity(iCall);
		finish();
	}
}
