package com.brabetro.app.BrabeTro;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: in android-all a WebView hands its frame only to its provider, which Robolectric
 * leaves empty, so a WebView never gets a height. Here it takes its frame as any View does.
 */
@Implements(WebView.class)
public class ShadowLaidOutWebView extends ShadowWebView {

	@RealObject
	private WebView realWebView;

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return reflector(ViewReflector.class, realWebView).setFrame(left, top, right, bottom);
	}

	@ForType(View.class)
	interface ViewReflector {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}
}
