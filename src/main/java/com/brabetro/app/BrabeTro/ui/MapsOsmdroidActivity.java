/*
 * Searches a places web service for the clipped text and shows each result as a marker on an
 * osmdroid map inside a floating window. onCreate sets up the map, a scale bar and a tile-source
 * spinner, then calls request(). request() registers a global-layout listener and starts an HTTP
 * GET. Its response callback parses the reply into mPlace and adds one marker per place in an
 * overlay whose taps come back to this activity. onGlobalLayout zooms to the first place once the
 * map has a height, and getTextShare reads the same mPlace.
 */
package com.brabetro.app.BrabeTro.ui;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.adapter.SpinnerAdapter;
import com.brabetro.app.BrabeTro.common.Use;
import com.brabetro.app.BrabeTro.http.HttpHandler;
import com.brabetro.app.BrabeTro.object.Place;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;

/**
 * Actividad para la busqueda de lugares en mapas mediante OpenStreetMaps
 */

public class MapsOsmdroidActivity extends WindowFloatingActivity 
								  implements AdapterView.OnItemSelectedListener,
								  			 ItemizedIconOverlay.OnItemGestureListener<OverlayItem>,
								  			 ViewTreeObserver.OnGlobalLayoutListener {
	
	/* Constantes */		
	private static final String TAG = "MapsOsmdroidActivity";
	/**
	 * Filled by the response callback with one item per parsed place, at the same index as in
	 * mPlace, and then handed to the ItemizedIconOverlay.
	 */
	private ArrayList<OverlayItem> overlayItems;	
	private MapView mMapView; 				
	private IMapController mMapController;
	private Place mPlace;
	/**
	 * Spinner position of the tile source now shown; it starts at 0 to match the MAPNIK source set
	 * in onCreate.
	 */
	private int selected = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Inflate Content View
        mMapView = (MapView) mContentView.findViewById(R.id.bodyContent);
        // MAPNIK is the source for spinner position 0, so the starting map agrees with the default
        // selection.
        mMapView.setTileSource(TileSourceFactory.MAPNIK);
        mMapView.setBuiltInZoomControls(false);
        mMapView.setMultiTouchControls(true);
        mMapView.setMinZoomLevel(4);
        mMapView.setClickable(true);
        mMapView.setTilesScaledToDpi(true);
        
		// Paint Text Scale
		Paint mPaintBackground = new Paint();
		// White at alpha 125 of 255 behind the scale text, so the text stays readable over tiles.
		mPaintBackground.setARGB(125, 255, 255, 255);
		Paint mPainText = new Paint();
		// 9 dp is converted to pixels, so the text size follows screen density.
		float textSize = Use.dpToPixel(this, 9f);
		mPainText.setTextSize(textSize);
		mPainText.setAntiAlias(true);
		mPainText.setFakeBoldText(true);
		mPainText.setStyle(Paint.Style.FILL_AND_STROKE);
		
		// Scala Bar
		ScaleBarOverlay mScaleBar = new ScaleBarOverlay(mMapView);
		mScaleBar.setLineWidth(5);
		mScaleBar.setBackgroundPaint(mPaintBackground);
		mScaleBar.setTextPaint(mPainText);
		mScaleBar.setScaleBarOffset(42, 30);
		mScaleBar.drawLatitudeScale(true);
		mMapView.getOverlays().add(mScaleBar);
		
		// Map Controller
		mMapController = mMapView.getController();
		// Start at zoom 8 on 0,0 until results arrive and onGlobalLayout animates to the first
		// place.
		mMapController.setZoom(8);
		GeoPoint gp = new GeoPoint(0, 0);
		mMapController.setCenter(gp);
		
		// Inicializa la lista de marcadores
		overlayItems = new ArrayList<OverlayItem>();
		
		// Inflate Selector de Mapas
		String[] tileSource = getResources().getStringArray(R.array.tile_source_osmdroid);
        ArrayAdapter<String> adapterMaps = new SpinnerAdapter(this, R.layout.simple_spinner_item, tileSource);
        Spinner mSpinnerMaps = (Spinner) mContentView.findViewById(R.id.spnMaps);
        mSpinnerMaps.setAdapter(adapterMaps);
        // Because selected is still 0 here, the first onItemSelected call for position 0 fails the
        // check in onItemSelected and leaves the tile source alone.
        mSpinnerMaps.setSelection(selected);
        mSpinnerMaps.setOnItemSelectedListener(this);
        request();
	}
      		
    /** Borra el mapa de la memoria */
    @Override
    public void onPause() {    	
    	// Removes every overlay, both the scale bar and the markers, then frees cached tiles and
    	// detaches the tile provider.
    	mMapView.getOverlays().clear();
    	mMapView.getTileProvider().clearTileCache();
    	mMapView.getTileProvider().detach();
    	super.onPause();
    }
    
    // Interface 
    
	/**
	 ********* Interface OnItemSelectedListener *********
	 * Cuando desde el SpinnerMaps se cambie el mapa seleccionado */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {		
		// A change only happens when the position differs. For example, with selected at 0, a
		// callback for position 1 switches to CYCLEMAP and stores 1. A position outside 0 to 2
		// keeps the current source but is still stored.
		if (selected != pos) {
			switch (pos) {
			case 0:
				mMapView.setTileSource(TileSourceFactory.MAPNIK);
				break;
			case 1:
				mMapView.setTileSource(TileSourceFactory.CYCLEMAP);
				break;
			case 2:
				mMapView.setTileSource(TileSourceFactory.MAPQUESTOSM);
				break;
			}
			selected = pos;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}
	
	/** Manejador que se ejecuta cuando se inserta el mapa en el layout de la vista.
	 * Una vez detectado, se hace un efecto de zoom para ver el 
	 * primer lugar encontrado */
	@Override
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onGlobalLayout() {
		// A height of 0 means the map is not laid out yet, so the listener stays registered and
		// waits for a later layout pass.
		if (mMapView.getHeight() > 0) {
			Log.d(TAG, "Detectado Scale *****");
			if (mPlace.getNumPlaces() > 0) {
				// After a 200 ms delay, zoom to 10 and animate to place 0.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run()  {
						mMapController.setZoom(10);
						mMapController.animateTo(new GeoPoint(mPlace.getLatitude(0), mPlace.getLongitude(0)));
					}
				}, 200L);
			}
			// removeOnGlobalLayoutListener exists from API 16 on. The check uses >, so API 16
			// itself takes the deprecated name. Either way the listener is removed, so the zoom
			// runs at most once.
			if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN)
				mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			else	
				mContentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}		
	}

	/*
	 ********* Interface OnItemGestureListener *********
	 * Escuchador para cuando se mantiene pulsado el Marcador */
	@Override
	public boolean onItemLongPress(int arg0, OverlayItem arg1) {
		// Returning false leaves long presses unconsumed.
		return false;
	}
	
	/*
	 ********* Interface OnItemGestureListener *********
	 * Escuchador para cuando se presiona el Marcador */
	@Override
	public boolean onItemSingleTapUp(int index, OverlayItem item) {
		Toast.makeText(this, "Nombre: " + item.getTitle() + "\nDirección:" + item.getSnippet() + "\nLatitude: " + item.getPoint().getLatitude() + "\nLongitude: " + item.getPoint().getLongitude() , Toast.LENGTH_LONG).show();
		Log.d(TAG, "onItemSingleTapUp");
		// Returning true marks the tap as handled by the overlay.
		return true;
	}

	@Override
	protected void request() {
		// Registered before the request starts, so a layout pass after the data arrives can
		// trigger the zoom.
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		new HttpHandler(){
			@Override
			public void onResponse(String result) {
				Log.d(TAG, "PostExecute Request");

				/* Se parsea la respuesta y se recuperan todas las direcciones */		
				mPlace = new Place();
				// Each response replaces mPlace with a new Place built from the raw result string.
				mPlace.parsePlaces(result);
				Log.d(TAG, "Place length: " + mPlace.getNumPlaces());		
				/* Creo los marcadores */		
				for (int i = 0; i < mPlace.getNumPlaces(); i++) {
					OverlayItem overlayItem = new OverlayItem(mPlace.getName(i), mPlace.getAddress(i), new GeoPoint(mPlace.getLatitude(i), mPlace.getLongitude(i)));
					overlayItem.setMarker(getResources().getDrawable(R.drawable.red_dot));
					// TOP_CENTER anchors the marker at its top middle on the place's coordinate.
					overlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.TOP_CENTER);
					overlayItems.add(i, overlayItem);         	
				}
				/* Se cargan los marcadores al mapa */
				ItemizedIconOverlay<OverlayItem> itemizedIconOverlay = new ItemizedIconOverlay<OverlayItem>(MapsOsmdroidActivity.this,overlayItems, MapsOsmdroidActivity.this);  			               	
				itemizedIconOverlay.setDrawFocusedItem(true);
				mMapView.getOverlays().add(itemizedIconOverlay); 
				/* Ocultando la vista de carga */
				mLoadingView.startAnimation(mLoadingOutAnimation);			
			}
			@Override
			public void onInit() {
				Log.d(TAG, "PreExecute Request");
				// Setting show tells the base window that the progress bar is the loading
				// indicator being shown.
				show = SHOW_PROGRESS_BAR;
				/* Visualizacion de la pagina de carga */
				mLoadingView.startAnimation(mLoadingInAnimation);
				mLoadingView.setVisibility(View.VISIBLE);				
			}
			@Override
			public HttpUriRequest getHttpRequestMethod() {
				Log.d(TAG, "Execute Request");
		        String uri = getResources().getString(R.string.uri_google_places);
		        // The clip is URL-encoded; "pizza & co" becomes query=pizza+%26+co.
		        try {
		        	uri += ""+"?"+"query="+URLEncoder.encode(clip, "UTF-8");
		        } catch (UnsupportedEncodingException e) {
		        	e.printStackTrace();
		        }
				uri += "&" + "sensor=false";
				uri += "&" + "key=" + "YOUR_GOOGLE_PLACES_API_KEY";
		        HttpGet mHttpGet = new HttpGet(uri);
		        mHttpGet.setHeader("Content-Type","charset=UTF-8");
				return mHttpGet;
			}}.execute();			
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.dialog_openstreetmap_overlay;
	}

	@Override
	protected String getTextShare() {
		StringBuilder sBuilder = new StringBuilder();
		// Only the first place is shared; with no place found there is nothing to share.
		if (mPlace.getNumPlaces() == 0) return "";
		// Each field goes on its own line. For example, a place named Cafe at "Main St" with
		// coordinates 40.4, -3.7 gives "Cafe\nMain St\nLat.: 40.4\nLon.: -3.7".
		sBuilder.append(mPlace.getName(0)).append("\n");
		sBuilder.append(mPlace.getAddress(0)).append("\n");
		sBuilder.append("Lat.: ").append(mPlace.getLatitude(0)).append("\n");
		sBuilder.append("Lon.: ").append(mPlace.getLongitude(0));
		return sBuilder.toString();
	}
	
}
