/*
 * Activity that shows an osmdroid map in an overlay window pinned to the bottom of the screen,
 * opened with text shared as plain text or passed in the "clip" extra. onCreate sets up the map,
 * then adds the panel, wrapped in a FrameLayout, to the window manager, and onDestroy removes it.
 * A touch outside the panel, the back or menu key, or the activity pausing each call finish and so
 * close the overlay. onGlobalLayout caps the panel at half the screen height.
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

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class DialogMapsOverlayActivity extends FragmentActivity
		implements View.OnTouchListener, AdapterView.OnItemSelectedListener,
		View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

	private SharedPreferences sPreferences;

	private MapView mMapView;
	private IMapController mMapController;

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

		// Get back SharedPreferences
		sPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		Log.d("DIALOG_TRANSLATE", "onCreate");

		// Obtenemos los intent y lo tratamos
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Shared text is read only for ACTION_SEND of type "text/plain"; another ACTION_SEND type
		// leaves clip null. Every other intent uses the "clip" extra, which is null when missing.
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
		mViewDialogMaps = li.inflate(R.layout.dialog_openstreetmap_overlay, null);
		// Attaching the listener before the panel is added lets the first layout pass cap its
		// height.
		mViewDialogMaps.getViewTreeObserver().addOnGlobalLayoutListener(this);

		// Instantiate Views
		mMapView = (MapView) mViewDialogMaps.findViewById(R.id.bodyContent);
		// The map uses cycle-map tiles, with pinch zoom on and the built-in zoom buttons off.
		mMapView.setTileSource(TileSourceFactory.CYCLEMAP);
		mMapView.setBuiltInZoomControls(false);
		mMapView.setMultiTouchControls(true);

		mMapController = mMapView.getController();
		// Zoom 4 on latitude 0, longitude 0 gives a world-scale view centred where the equator
		// meets the prime meridian.
		mMapController.setZoom(4);
		mMapController.setCenter(new GeoPoint(0, 0));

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
		// TYPE_PHONE puts the panel above other apps and needs the overlay permission.
		// FLAG_NOT_FOCUSABLE leaves keys to the windows behind. FLAG_WATCH_OUTSIDE_TOUCH sends
		// touches beyond the panel to onTouch as ACTION_OUTSIDE.
		mWindowParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		mParentView = new FrameLayout(this);
		// The FrameLayout wrapper is the window's root, so it is the view that gets the outside
		// touches.
		mParentView.setOnTouchListener(this);

		mParentView.addView(mViewDialogMaps);

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// The overlay appears as soon as it is added and lives apart from the activity window
		// until onDestroy removes it.
		mWindowManager.addView(mParentView, mWindowParams);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DIALOG_TRANSLATE", "onDestroy");

		// This removal takes the overlay off screen; without it the window would outlast the
		// activity.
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
		// Finishing here closes the overlay whenever another activity takes the foreground.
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
				// An outside touch is consumed; all other actions fall through and return false.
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
		// The cast holds because mContext was set to this activity in onCreate.
		int screenHeight = Use.getScreenHeight((Activity) mContext);
		int dialogHeight = mViewDialogMaps.getHeight();
		if (dialogHeight > (screenHeight / 2)) {
			ViewGroup.LayoutParams params = mViewDialogMaps.getLayoutParams();
			// The params are set again so the panel is laid out anew. Example: a 1280 px screen
			// and an 800 px panel give a height of 640.
			params.height = (screenHeight / 2);
			mViewDialogMaps.setLayoutParams(params);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("DIALOG", "Detectada pulsación de un botón");
		// On key-down, back or menu finishes the activity, and the event still reaches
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
