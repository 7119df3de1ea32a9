/*
 * Opens the overlay screens that read a "clip" extra: browser, call, share and warning. open
 * builds an activity through create, start and resume with the clip. textSize writes the dialog
 * text-size preference before a screen is opened. sent takes the next started intent, requires the
 * screen to be finishing, and condenses the intent to one string. idle and app come from
 * FloatingMenuTest.
 */
package com.brabetro.app.BrabeTro;

import static com.brabetro.app.BrabeTro.FloatingMenuTest.app;
import static com.brabetro.app.BrabeTro.FloatingMenuTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brabetro.app.BrabeTro.ui.BrowserActivity;
import com.brabetro.app.BrabeTro.ui.CallActivity;
import com.brabetro.app.BrabeTro.ui.ShareActivity;
import com.brabetro.app.BrabeTro.ui.WarningMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class OverlayScreensTest {

	private static <T extends Activity> T open(Class<T> cls, String clip) {
		return Robolectric.buildActivity(cls, new Intent(app(), cls).putExtra("clip", clip)).setup().get();
	}

	private static void textSize(String size) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.dialog_text_size_preference_key), size).commit();
	}

	private static int drawableOf(ImageView v) {
		// Returns the resource id the drawable was created from, so icon states can be compared
		// with R.drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void finished(WebView web, String url) {
		// The shadow WebView never loads pages, so the client's onPageFinished is called directly
		// and the looper is then run.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		idle();
	}

	private static String sent(Activity activity) {
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertTrue(activity.isFinishing());
		// With data the result is like "android.intent.action.DIAL tel:600123456". Without data it
		// is the action, the MIME type and the EXTRA_TEXT.
		return i.getAction() + " " + (i.getData() != null ? i.getData() : i.getType() + " " + i.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** The browser, and the overlay mechanics of WindowFloatingActivity. */
	@Test
	public void browserLoadsClipFollowsHistoryAndSharesCurrentUrl() {
		textSize("LARGE");
		BrowserActivity browser = open(BrowserActivity.class, "www.example.com");
		// "LARGE" gives 16 and "SMALL" below gives 12.
		assertEquals(16, (int) ReflectionHelpers.getField(browser, "textSizeData"));
		View content = ReflectionHelpers.getField(browser, "mContentView");
		WebView web = (WebView) content.findViewById(R.id.bodyContent);
		ShadowWebView shadowWeb = shadowOf(web);
		assertEquals("http://www.example.com", shadowWeb.getLastLoadedUrl());

		// Loading view, then content; the icons follow the history.
		ProgressBar line = (ProgressBar) content.findViewById(R.id.progressBar);
		shadowWeb.getWebChromeClient().onProgressChanged(web, 70);
		assertEquals(70, line.getProgress());
		finished(web, "http://www.example.com");
		assertTrue(content.isShown());
		ImageView back = (ImageView) browser.findViewById(R.id.ivbackBtn);
		ImageView forward = (ImageView) browser.findViewById(R.id.ivForwardBtn);
		// With no history yet, the back icon shows its disabled drawable.
		assertEquals(R.drawable.ic_action_back_disabled, drawableOf(back));

		// Two entries with the current page last give one step back and no step forward.
		shadowWeb.pushEntryToHistory("http://www.example.com");
		shadowWeb.pushEntryToHistory("http://www.example.com/next");
		shadowWeb.getWebViewClient().onPageStarted(web, "http://www.example.com/next", null);
		assertEquals(View.VISIBLE, line.getVisibility());
		finished(web, "http://www.example.com/next");
		assertEquals(View.INVISIBLE, line.getVisibility());
		assertEquals(R.drawable.ic_action_back, drawableOf(back));
		assertEquals(R.drawable.ic_action_forward_disabled, drawableOf(forward));
		// The back icon calls goBack once. After that page finishes, the forward icon becomes
		// enabled.
		back.performClick();
		assertEquals(1, shadowWeb.getGoBackInvocations());
		finished(web, "http://www.example.com");
		assertEquals(R.drawable.ic_action_forward, drawableOf(forward));

		browser.findViewById(R.id.ivShareBtn).performClick();
		// Sharing sends the current URL as text/plain and finishes the browser.
		assertEquals(Intent.ACTION_SEND + " text/plain " + web.getUrl(), sent(browser));

		// Outside touch (content shown) or Back (loading): exit animation, then finish.
		textSize("SMALL");
		BrowserActivity other = open(BrowserActivity.class, "https://example.org");
		assertEquals(12, (int) ReflectionHelpers.getField(other, "textSizeData"));
		web = (WebView) ReflectionHelpers.<View>getField(other, "mContentView").findViewById(R.id.bodyContent);
		assertEquals("https://example.org", shadowOf(web).getLastLoadedUrl());
		finished(web, "https://example.org");
		// The outside touch is consumed, and finishing waits for the exit animation that idle()
		// runs.
		assertTrue(other.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0)));
		idle();
		assertTrue(other.isFinishing());

		BrowserActivity loading = open(BrowserActivity.class, "example.net");
		// No onPageFinished was sent, so this page is still loading when Back is pressed. Back is
		// consumed and likewise finishes after the animation.
		assertTrue(loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertTrue(loading.isFinishing());
	}

	/** Call and share: the clip reaches the dialer / ACTION_SEND, and the screen closes. */
	@Test
	public void callDialsAndShareSendsTheClip() {
		// The clip becomes the tel: URI of an ACTION_DIAL intent. For sharing, it becomes the
		// plain-text EXTRA_TEXT of an ACTION_SEND.
		assertEquals(Intent.ACTION_DIAL + " tel:600123456", sent(open(CallActivity.class, "600123456")));
		assertEquals(Intent.ACTION_SEND + " text/plain hello world", sent(open(ShareActivity.class, "hello world")));
	}

	/** The warning: the clip at the bottom; outside touch or Back plays the out animation and finishes. */
	@Test
	public void warningShowsClipAtBottomAndClosesOnOutsideTouchOrBack() {
		WarningMessageActivity touched = open(WarningMessageActivity.class, "No internet connection");
		TextView message = (TextView) touched.findViewById(R.id.msg_error);
		assertEquals("No internet connection", message.getText().toString());
		assertEquals(Gravity.BOTTOM, touched.getWindow().getAttributes().gravity);
		idle();
		assertTrue(message.isShown());
		touched.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		// Right after the touch the screen is not yet finishing. Only after idle() runs the out
		// animation does it finish.
		assertFalse(touched.isFinishing());
		idle();
		assertTrue(touched.isFinishing());

		WarningMessageActivity back = open(WarningMessageActivity.class, "x");
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(back.isFinishing());
	}
}
