/*
 * Runs the map screens under Robolectric. These are the osmdroid place search started with a
 * "clip" extra, the two overlay activities that add their map window through the WindowManager,
 * the Google map fragment hosted in Prueba, and the Place JSON parser. The helpers at the top run
 * the main looper until a view appears, draw one frame so the map applies its pending moves, start
 * the search activity, and find the marker overlay. The search tests expect three places for
 * "pizza Madrid" and none for "pizza Berlin".
 */
package com.brabetro.app.BrabeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;

import com.brabetro.app.BrabeTro.common.Use;
import com.brabetro.app.BrabeTro.fragment.GoogleMapFragment;
import com.brabetro.app.BrabeTro.object.Place;
import com.brabetro.app.BrabeTro.service.DialogMapsForgeOverlayActivity;
import com.brabetro.app.BrabeTro.service.DialogMapsOverlayActivity;
import com.brabetro.app.BrabeTro.service.Prueba;
import com.brabetro.app.BrabeTro.ui.MapsOsmdroidActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class MapsTest {

	/** Runs the main looper, animations included, for ms milliseconds or until the view shows. */
	private static View idle(Activity activity, int id, int ms) throws InterruptedException {
		// With id 0 the view condition is always true, so the loop simply runs for the whole ms.
		// Each pass advances the looper clock by 100 ms and sleeps 20 ms of real time, so work on
		// other threads gets time to post back. For example, ms 20000 allows up to 200 passes.
		for (int t = 0; t < ms && (id == 0 || activity.findViewById(id) == null); t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Returns null for id 0, and also when the view did not appear within ms.
		return id == 0 ? null : activity.findViewById(id);
	}

	/** Draws one frame, as the screen would: the map's scroller moves and its markers get their bounds. */
	private static void frame(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because createBitmap rejects a zero width or
		// height.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static ActivityController<MapsOsmdroidActivity> search(String clip) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MapsOsmdroidActivity.class).putExtra("clip", clip);
		// setup() takes the activity through create, start and resume before the controller is
		// returned.
		return Robolectric.buildActivity(MapsOsmdroidActivity.class, i).setup();
	}

	@SuppressWarnings("unchecked")
	private static ItemizedIconOverlay<OverlayItem> markers(MapView map) {
		// Returns the first ItemizedIconOverlay, or null when there is none. Callers use the
		// result without a null check.
		for (Overlay o : map.getOverlays()) {
			if (o instanceof ItemizedIconOverlay) return (ItemizedIconOverlay<OverlayItem>) o;
		}
		return null;
	}

	@Test
	public void placeSearchPutsAMarkerPerPlaceAndZoomsToTheFirst() throws Exception {
		ActivityController<MapsOsmdroidActivity> c = search("pizza Madrid");
		MapView map = (MapView) idle(c.get(), R.id.bodyContent, 20000);
		// The first wait finds the map view. This second fixed 2 s wait lets the markers be added
		// before they are counted.
		idle(c.get(), 0, 2000);
		ItemizedIconOverlay<OverlayItem> markers = markers(map);
		assertEquals(3, markers.size());
		assertEquals("Pizza Roma", markers.getItem(0).getTitle());
		assertEquals("Calle de Atocha 24, 28012 Madrid, Spain", markers.getItem(2).getSnippet());
		// Three places give zoom 10 here, while the empty Berlin search below gives 8.
		assertEquals(10, map.getZoomLevel());
		// The centre is read only after a frame, because the map applies its move while drawing.
		frame(c.get());
		assertEquals(40.4155, map.getMapCenter().getLatitude(), 0.01);

		// Pausing must both clear every overlay and finish the activity.
		c.pause();
		assertTrue(map.getOverlays().isEmpty());
		assertTrue(c.get().isFinishing());

		c = search("pizza Berlin");
		map = (MapView) idle(c.get(), R.id.bodyContent, 20000);
		idle(c.get(), 0, 1000);
		assertEquals(0, markers(map).size());
		assertEquals(8, map.getZoomLevel());
	}

	@Test
	public void tileSpinnerMarkerTapAndShare() throws Exception {
		MapsOsmdroidActivity activity = search("pizza Madrid").get();
		MapView map = (MapView) idle(activity, R.id.bodyContent, 20000);
		idle(activity, 0, 1000);
		frame(activity);

		Spinner spinner = (Spinner) activity.findViewById(R.id.spnMaps);
		ITileSource[] sources = {TileSourceFactory.CYCLEMAP, TileSourceFactory.MAPQUESTOSM, TileSourceFactory.MAPNIK};
		// Positions are selected in the order 1, 2, 0, and each is compared with sources[pos].
		// This maps spinner position 1 to CYCLEMAP, position 2 to MAPQUESTOSM and position 0 to
		// MAPNIK.
		for (int pos = 0; pos < 3; pos++) {
			spinner.setSelection((pos + 1) % 3);
			idle(activity, 0, 100);
			assertEquals(sources[pos], map.getTileProvider().getTileSource());
		}

		ItemizedIconOverlay<OverlayItem> markers = markers(map);
		// Projects the first marker's point to screen pixels. This works only because frame() has
		// already drawn the map. The tap is placed 3 px below that point and must still hit the
		// marker.
		android.graphics.Point p = map.getProjection().toPixels(markers.getItem(0).getPoint(), null);
		long now = SystemClock.uptimeMillis();
		assertTrue(markers.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y + 3, 0), map));
		// The toast labels its fields "Nombre:" and "Dirección:", while the shared text below uses
		// the bare name and address with "Lat.:" and "Lon.:".
		assertEquals("Nombre: Pizza Roma\nDirección:Calle Mayor 40, 28013 Madrid, Spain\nLatitude: 40.4155\nLongitude: -3.7074",
				ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.ivShareBtn).performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("Pizza Roma\nCalle Mayor 40, 28013 Madrid, Spain\nLat.: 40.4155\nLon.: -3.7074", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void placeParsesFullEmptyAndBrokenAnswers() {
		Place place = new Place();
		// The first result gives lng as the string "-2", which the parser must still read as -2.0.
		place.parsePlaces("{\"html_attributions\":[],\"results\":["
				+ "{\"formatted_address\":\"A st\",\"geometry\":{\"location\":{\"lat\":1.5,\"lng\":\"-2\"}},\"name\":\"A\"},"
				+ "{\"formatted_address\":\"B st\",\"geometry\":{\"location\":{\"lat\":3,\"lng\":4}},\"name\":\"B\"}]}");
		assertEquals(2, place.getNumPlaces());
		assertEquals("B", place.getName(1));
		assertEquals("A st", place.getAddress(0));
		assertEquals(1.5, place.getLatitude(0), 0);
		assertEquals(-2.0, place.getLongitude(0), 0);

		// A non-JSON answer leaves zero places, even though the same Place held two after the
		// previous parse.
		place.parsePlaces("No tienes conexión.");
		assertEquals("a broken answer has no places", 0, place.getNumPlaces());
		// One result without address and geometry makes the whole answer yield zero places, not
		// just that result.
		place.parsePlaces("{\"html_attributions\":[],\"results\":[{\"name\":\"A\"},"
				+ "{\"formatted_address\":\"B st\",\"geometry\":{\"location\":{\"lat\":3,\"lng\":4}},\"name\":\"B\"}]}");
		assertEquals("a result without its fields leaves no places", 0, place.getNumPlaces());

		place.parsePlaces("{\"html_attributions\":[],\"results\":[],\"status\":\"ZERO_RESULTS\"}");
		assertEquals(0, place.getNumPlaces());
	}

	@Test
	public void mapWindowsAreAddedAtHalfTheScreenAndRemovedWithTheActivity() throws Exception {
		// Each overlay class is paired with the id of its map view. The id is how its window is
		// picked out among the views the WindowManager holds.
		Class<?>[] classes = {DialogMapsOverlayActivity.class, DialogMapsForgeOverlayActivity.class};
		int[] mapIds = {R.id.bodyContent, R.id.mapforge_view};
		for (int k = 0; k < 2; k++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) classes[k];
			Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("clip", "Madrid");
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
			WindowManager wm = (WindowManager) c.get().getSystemService(Context.WINDOW_SERVICE);
			View window = null;
			for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
				// When more than one view contains the id, the last one found is kept.
				if (v.findViewById(mapIds[k]) != null) window = v;
			}
			assertNotNull(cls.getSimpleName(), window);
			// One second of looper time lets the added window lay out, so its height can be read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The window takes half the screen height, for example 960 of 1920, leaving the other
			// half as the outside area.
			assertEquals("an outside is left to touch", Use.getScreenHeight(c.get()) / 2, window.getHeight());
			assertEquals(WindowManager.LayoutParams.TYPE_PHONE, ((WindowManager.LayoutParams) window.getLayoutParams()).type);
			// The first activity is closed by pausing it, the second by a touch outside its
			// window. Either way it must be finishing.
			if (k == 0) {
				MapView map = (MapView) window.findViewById(R.id.bodyContent);
				assertEquals(TileSourceFactory.CYCLEMAP, map.getTileProvider().getTileSource());
				assertEquals(4, map.getZoomLevel());
				c.pause();
			} else {
				window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
			}
			assertTrue(c.get().isFinishing());
			(k == 0 ? c : c.pause()).stop().destroy();
			assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(window));
		}
	}

	@Test
	public void googleMapLivesWithTheFragment() {
		ActivityController<Prueba> c = Robolectric.buildActivity(Prueba.class).setup();
		GoogleMapFragment fragment = new GoogleMapFragment();
		// commitNow attaches the fragment at once, so getView() is not null on the next line.
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		com.google.android.gms.maps.MapView view = (com.google.android.gms.maps.MapView) fragment.getView().findViewById(R.id.vMap);
		assertNotNull(view.getMap());
		// onLowMemory is passed on before teardown. getMap() is required to be null only after the
		// activity is destroyed.
		fragment.onLowMemory();
		c.pause().stop().destroy();
		assertNull(view.getMap());
	}

	@Test
	public void placeSearchSendsTheClipEncoded() throws Exception {
		// The ampersand must reach the search as part of the query text, which the three markers
		// confirm.
		MapsOsmdroidActivity activity = search("pizza & Madrid").get();
		assertEquals(3, markers((MapView) idle(activity, R.id.bodyContent, 20000)).size());
	}

	@Test
	public void shareWithNoPlaceFoundSendsNothing() throws Exception {
		MapsOsmdroidActivity activity = search("pizza Berlin").get();
		idle(activity, R.id.bodyContent, 20000);
		activity.findViewById(R.id.ivShareBtn).performClick();
		// With no places found, sharing still starts an activity, but the shared text is empty.
		assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void googleMapViewIsDestroyedWithTheFragmentView() {
		FragmentManager fm = Robolectric.buildActivity(Prueba.class).setup().get().getSupportFragmentManager();
		GoogleMapFragment fragment = new GoogleMapFragment();
		fm.beginTransaction().add(android.R.id.content, fragment).commitNow();
		com.google.android.gms.maps.MapView view = (com.google.android.gms.maps.MapView) fragment.getView().findViewById(R.id.vMap);
		// Replacing the fragment and adding the change to the back stack destroys its view but
		// keeps the fragment. executePendingTransactions then runs the asynchronous commit, and
		// the map view must go with the fragment's view.
		fm.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
		fm.executePendingTransactions();
		assertNull(view.getMap());
	}
}
