package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Play services' MapView (not served by any registry here; a map renderer is
 * not rebuilt): an empty view usable in a layout, holding a map from onCreate to onDestroy.
 */
public class MapView extends FrameLayout {

	private GoogleMap mMap;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onCreate(Bundle savedInstanceState) {
		mMap = new GoogleMap();
	}

	public GoogleMap getMap() {
		return mMap;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mMap = null;
	}

	public void onLowMemory() {
	}
}
