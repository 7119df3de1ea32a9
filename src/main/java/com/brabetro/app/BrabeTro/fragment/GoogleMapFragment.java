package com.brabetro.app.BrabeTro.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brabetro.app.BrabeTro.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

/**
 * Hosts a MapView, which needs its lifecycle calls forwarded from this fragment's callbacks to
 * create, draw and release the map.
 */
public class GoogleMapFragment extends Fragment{
	private static final String TAG = "GoogleMapFragment";
	private GoogleMap mGoogleMap;
	private MapView mMapView;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach");
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Log.d(TAG, "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView 1");
	    // Inflate the layout for this fragment
		
	    View v =  inflater.inflate(R.layout.fragment_google_maps, container, false);
	    
	    Log.d(TAG, "onCreateView 2");
	    
	    //Find the MapView in the layout
	    mMapView = (MapView) v.findViewById(R.id.vMap);
	    //Create the MapView and pass the saved state bundle
	    mMapView.onCreate(savedInstanceState);
	    //Get the Map instance
	    mGoogleMap = mMapView.getMap();
	    
	    // mMapView is set only in onCreateView, so onResume, onPause, onDestroyView and onLowMemory
	    // assume the view has been created first.
	    return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    Log.d(TAG, "onActivityCreated");
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
	    super.onViewStateRestored(savedInstanceState);
	    Log.d(TAG, "onViewStateRestored");
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The Fragment has become visible
	    Log.d(TAG, "onStart");
	}
	
	@Override
	public void onResume() {
		// The MapView is resumed before the fragment itself
		mMapView.onResume();
		super.onResume();
		Log.d(TAG, "onResume");
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // The Fragment is no longer being resumed, and its MapView is paused with it
	    mMapView.onPause();
	    Log.d(TAG, "onPause");
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // The Fragment is no longer visible
	    Log.d(TAG, "onStop");
	}
	
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // The View of the Fragment is detached from the Fragment. Its MapView is destroyed with it,
	    // as onCreateView makes a new one when the view is created again.
	    mMapView.onDestroy();
	    Log.d(TAG, "onDestroyView");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	    //The Fragment is no longer in use
	    Log.d(TAG, "onDestroy");
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    // The Fragment is no longer attached to its parent
	    Log.d(TAG, "onDetach");
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Passes the low-memory signal on, since the MapView learns of it only through its host.
		mMapView.onLowMemory();
	}
}
