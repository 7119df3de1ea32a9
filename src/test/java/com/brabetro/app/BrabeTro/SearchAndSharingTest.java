/*
 * Covers the search overlay, which adds a TYPE_PHONE window through the WindowManager, swaps a
 * progress bar and the page in and out of it, and closes on an outside touch, Back or share. It
 * also covers the Prueba and PruebaActivity screens and MyWebView's own selection menu. The last
 * part checks which activities accept shared text by MIME type, then sends "hello world" to
 * TranslateMyMemoryActivity and waits for a translated page.
 */
package com.brabetro.app.BrabeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabetro.app.BrabeTro.http.MyWebView;
import com.brabetro.app.BrabeTro.service.DialogSearchOverlayActivity;
import com.brabetro.app.BrabeTro.service.Prueba;
import com.brabetro.app.BrabeTro.service.PruebaActivity;
import com.brabetro.app.BrabeTro.ui.TranslateMyMemoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(AppTestRunner.class)
public class SearchAndSharingTest {

	private static List<View> overlayWindows(Activity activity) {
		List<View> found = new ArrayList<>();
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
			// Keeps only TYPE_PHONE windows, so other windows held for the activity are not
			// counted.
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_PHONE) found.add(v);
		}
		return found;
	}

	private static ActivityController<DialogSearchOverlayActivity> openSearch() {
		return Robolectric.buildActivity(DialogSearchOverlayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DialogSearchOverlayActivity.class).putExtra("clip", "museum")).setup();
	}

	@Test
	public void searchWindowLoadsInsideShowsProgressThenDialogAndCloses() {
		Context app = RuntimeEnvironment.getApplication();
		// A default language of "es" must appear as "Spanish" in the destination spinner.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.translation_language_default_preference_key), "es").commit();
		ActivityController<DialogSearchOverlayActivity> controller = openSearch();
		DialogSearchOverlayActivity activity = controller.get();
		List<View> windows = overlayWindows(activity);
		assertEquals(1, windows.size());
		ViewGroup window = (ViewGroup) windows.get(0);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		assertEquals(android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, params.gravity);

		WebView web = ReflectionHelpers.getField(activity, "mWebviewSearch");
		assertEquals("http://www.google.com", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The first URL is already loaded, so only the second goes through
		// shouldOverrideUrlLoading. That call must return true and load the URL into the same
		// WebView. Each page start leaves a ProgressBar as the window's only child, and each
		// finish puts back the one child that holds the WebView.
		for (String url : new String[]{"http://www.google.com", "http://www.google.com/search?q=museum"}) {
			if (!url.equals(shadowOf(web).getLastLoadedUrl())) {
				assertTrue(client.shouldOverrideUrlLoading(web, url));
				assertEquals(url, shadowOf(web).getLastLoadedUrl());
			}
			client.onPageStarted(web, url, null);
			assertEquals(1, window.getChildCount());
			assertTrue(window.getChildAt(0) instanceof ProgressBar);
			client.onPageFinished(web, url);
			assertEquals(1, window.getChildCount());
			assertSame(web, window.getChildAt(0).findViewById(R.id.webviewSearch));
		}
		Spinner spinner = (Spinner) window.findViewById(R.id.spnLangDst);
		assertEquals("Spanish", spinner.getSelectedItem());

		long now = SystemClock.uptimeMillis();
		// An outside touch finishes the activity. After destroy, no TYPE_PHONE window may remain.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(overlayWindows(activity).isEmpty());

		// Back and the share button are each tried on a fresh overlay, and each must finish it.
		DialogSearchOverlayActivity back = openSearch().get();
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		DialogSearchOverlayActivity share = openSearch().get();
		ReflectionHelpers.<View>getField(share, "mBtnShare").performClick();
		assertTrue(share.isFinishing());
	}

	@Test
	public void testScreensOpenAndShowTheClip() {
		Prueba prueba = Robolectric.buildActivity(Prueba.class).setup().get();
		assertFalse(prueba.isFinishing());
		PruebaActivity activity = Robolectric.buildActivity(PruebaActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PruebaActivity.class).putExtra("textClip", "hola mundo")).setup().get();
		assertEquals("hola mundo", ((TextView) activity.findViewById(R.id.tvPrueba)).getText().toString());
	}

	/** Named so that MyWebView keeps it, as it keeps the WebView's own selection callback. */
	static class SelectActionModeCallback implements ActionMode.Callback {
		/**
		 * Counts onDestroyActionMode calls: 1 after the menu item, 2 after the tap.
		 */
		int destroyed;
		/**
		 * Returning true lets the action mode start.
		 */
		public boolean onCreateActionMode(ActionMode mode, Menu menu) { return true; }
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return false; }
		public void onDestroyActionMode(ActionMode mode) { destroyed++; }
	}

	@Test
	public void selectionStartsOwnMenuThatAnItemOrATapCloses() {
		Prueba activity = Robolectric.buildActivity(Prueba.class).setup().get();
		MyWebView web = new MyWebView(activity);
		activity.setContentView(web);
		// Its clients are registered with the WebView.
		WebViewClient client = new WebViewClient();
		WebChromeClient chrome = new WebChromeClient();
		web.setWebViewClient(client);
		web.setWebChromeClient(chrome);
		assertSame(client, shadowOf(web).getWebViewClient());
		assertSame(chrome, shadowOf(web).getWebChromeClient());
		SelectActionModeCallback selection = new SelectActionModeCallback();

		// MyWebView's mode has two items, the first titled "Copy". Starting it loads
		// javascript:getSelectedTextInfo() into the page.
		ActionMode mode = web.startActionMode(selection);
		assertNotNull(mode);
		Menu menu = mode.getMenu();
		assertEquals(2, menu.size());
		assertEquals("Copy", menu.getItem(0).getTitle().toString());
		assertEquals("javascript:getSelectedTextInfo()", shadowOf(web).getLastLoadedUrl());
		// Running the second item ends the mode, which reaches the callback's onDestroyActionMode.
		menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
		assertEquals(1, selection.destroyed);

		web.startActionMode(selection);
		long now = SystemClock.uptimeMillis();
		// A down followed 50 ms later by an up at the same point is a tap, and it also ends a
		// running mode.
		web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		web.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(2, selection.destroyed);
	}

	@Test
	public void sharedTextOpensTheOverlaysThatReadIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		TreeSet<String> plain = new TreeSet<>(), html = new TreeSet<>();
		// Only this package's activities are queried. Stripping the package prefix shortens the
		// names, and the TreeSet sorts them so the string comparison does not depend on query
		// order.
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.getPackageName()), 0)) {
			plain.add(r.activityInfo.name.replace("com.brabetro.app.BrabeTro.", ""));
		}
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_SEND).setType("text/html").setPackage(app.getPackageName()), 0)) {
			html.add(r.activityInfo.name.replace("com.brabetro.app.BrabeTro.", ""));
		}
		assertEquals("[service.DialogMapsForgeOverlayActivity, service.DialogMapsOverlayActivity, ui.BrowserActivity, "
				+ "ui.DefineActivity, ui.MapsOsmdroidActivity, ui.TranslateActivity, ui.TranslateBingActivity, "
				+ "ui.TranslateMyMemoryActivity, ui.WikipediaActivity]", plain.toString());
		// Only the search overlay accepts text/html.
		assertEquals("[service.DialogSearchOverlayActivity]", html.toString());

		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.translation_language_default_preference_key), "es").commit();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello world")
				.setClassName(app, "com.brabetro.app.BrabeTro.ui.TranslateMyMemoryActivity");
		TranslateMyMemoryActivity translate = Robolectric.buildActivity(TranslateMyMemoryActivity.class, share).setup().get();
		WebView body = (WebView) ReflectionHelpers.<View>getField(translate, "mContentView").findViewById(R.id.bodyContent);
		// Up to 600 passes with 50 ms of real sleep each, about 30 s, until the body WebView has
		// been given data.
		for (int i = 0; i < 600 && shadowOf(body).getLastLoadData() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertNotNull("no translation shown", shadowOf(body).getLastLoadData());
		// The loaded data is passed through TranslationTest.page before checking for the Spanish
		// text.
		String page = TranslationTest.page(shadowOf(body).getLastLoadData());
		assertTrue(page, page.contains("hola mundo"));
	}

	@Test
	public void searchWindowTakesARepeatedPageFinish() {
		DialogSearchOverlayActivity activity = openSearch().get();
		ViewGroup window = (ViewGroup) overlayWindows(activity).get(0);
		WebView web = ReflectionHelpers.getField(activity, "mWebviewSearch");
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "http://www.google.com", null);
		client.onPageFinished(web, "http://www.google.com");
		// A second onPageFinished after a single start must still leave exactly one child in the
		// window.
		client.onPageFinished(web, "http://www.google.com");
		assertEquals(1, window.getChildCount());
	}

	@Test
	public void testScreenKeepsTheClipWhenRecreated() {
		PruebaActivity activity = Robolectric.buildActivity(PruebaActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				PruebaActivity.class).putExtra("textClip", "hola mundo")).setup().recreate().get();
		assertEquals("hola mundo", ((TextView) activity.findViewById(R.id.tvPrueba)).getText().toString());
	}
}
