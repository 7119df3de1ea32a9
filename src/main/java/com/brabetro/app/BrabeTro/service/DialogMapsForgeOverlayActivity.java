/*
 * Activity that shows a mapsforge map panel in its own overlay window pinned to the bottom of the
 * screen, not in its activity window. The text arrives either as shared plain text or in the
 * "clip" extra. onCreate inflates the panel and adds it, wrapped in a FrameLayout, to the window
 * manager, and onDestroy removes that view. A touch outside the panel, the back or menu key, or
 * the activity pausing each call finish, which leads to that removal. onGlobalLayout keeps the
 * panel at most half the screen tall.
 */
package com.brabetro.app.BrabeTro.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.common.Use;

import org.mapsforge.map.view.MapView;

public class DialogMapsForgeOverlayActivity extends FragmentActivity
		implements View.OnTouchListener, AdapterView.OnItemSelectedListener,
		View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

	private SharedPreferences sPreferences;

	private MapView mMapView;

	private WindowManager mWindowManager;
	private ViewGroup mParentView;
	private Context mContext;

	private String clip;

	private View mViewDialogMaps;
	private View mViewProgressBar;

	private final int SMALL = android.R.style.TextAppearance_Small;
	private final int MEDIUM = android.R.style.TextAppearance_Medium;
	private final int LARGE = android.R.style.TextAppearance_Large;

	private ImageView mBtnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		Log.d("DIALOG_TRANSLATE", "onCreate");

		// Obtenemos los intent y lo tratamos
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Shared text is taken only for ACTION_SEND with type "text/plain", so an ACTION_SEND of
		// any other type leaves clip null. Every other intent reads the "clip" extra, which is
		// null when absent.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.equals("text/plain")) {
				clip = intent.getStringExtra(Intent.EXTRA_TEXT);
			}
		} else {
			clip = intent.getStringExtra("clip");
		}

		mContext = this;


		LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

		// Map dialog
		mViewDialogMaps = li.inflate(R.layout.dialog_mapsforge_overlay, null);
		// The layout listener is attached before the panel joins the window, so the very first
		// layout pass can already shrink it.
		mViewDialogMaps.getViewTreeObserver().addOnGlobalLayoutListener(this);

		mMapView = (MapView) mViewDialogMaps.findViewById(R.id.mapforge_view);

		// Progress bar
		mViewProgressBar = li.inflate(R.layout.progress_bar, null);
		Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_fast);
		mViewProgressBar.startAnimation(mAnimation);

		// Dialog Params
		WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
		);
		// TYPE_PHONE draws the panel above other apps and needs the overlay permission.
		// FLAG_NOT_FOCUSABLE leaves key input to the windows behind it. FLAG_WATCH_OUTSIDE_TOUCH
		// reports touches outside the panel as ACTION_OUTSIDE to onTouch.
		mWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		mParentView = new FrameLayout(this);
		// The listener sits on the FrameLayout wrapper, the root of the overlay window, which is
		// what receives outside touches.
		mParentView.setOnTouchListener(this);

		mParentView.addView(mViewDialogMaps);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// Adding the view shows the overlay at once; it stays on screen apart from the activity
		// window until onDestroy removes it.
		mWindowManager.addView(mParentView, mWindowParams);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DIALOG_TRANSLATE", "onDestroy");

		// Without this removal the overlay window would stay on screen after the activity ends.
		mWindowManager.removeView(mParentView);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("DIALOG_TRANSLATE", "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("DIALOG_TRANSLATE", "onStop");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("DIALOG_TRANSLATE", "onPause");
		// Finishing on pause closes the overlay as soon as any other activity comes to the front.
		finish();

	}

	@Override
	public void onResume() {

		super.onResume();
		Log.d("DIALOG_TRANSLATE", "onResume");

	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		boolean consume = false;

		switch (action) {
			case MotionEvent.ACTION_OUTSIDE:
				// Destruir Activity

				finish();
				// Returning true marks the outside touch as handled; every other touch action
				// returns false.
				consume = true;
				break;
		}

		return consume;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public void onClick(View view) {

		final int id = view.getId();
		switch (id) {
			case R.id.buttonShare:
				break;
		}
	}

	@Override
	public void onGlobalLayout() {
		// mContext is this activity, set in onCreate, so the cast holds.
		int screenHeight = Use.getScreenHeight((Activity) mContext);
		int dialogHeight = mViewDialogMaps.getHeight();
		if (dialogHeight > (screenHeight / 2)) {
			ViewGroup.LayoutParams params = mViewDialogMaps.getLayoutParams();
			// Sets the changed params again, which lays the panel out anew. Example: screen
			// 1920 px and panel 1200 px gives a height of 960. Once the panel fits, later passes
			// change nothing.
			params.height = (screenHeight / 2);
			mViewDialogMaps.setLayoutParams(params);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("DIALOG", "Detectada pulsación de un botón");
		// Back or menu on key-down closes the overlay, and the event is still passed on to
		// super.onKeyDown.
		switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
					case KeyEvent.KEYCODE_MENU:
						Log.d("DIALOG", "Destruyendo...");
						finish();

						break;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
