/*
 * Replaces the WebView's text-selection action mode with a menu inflated from R.menu.action_mode.
 * The open mode is kept in mActionMode so that a single tap can close it. On close, the WebView's
 * own selection callback, captured in startActionMode, is told as well.
 */
package com.brabetro.app.BrabeTro.http;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabetro.app.BrabeTro.R;

public class MyWebView extends WebView {
	private ActionMode mActionMode;
	private ActionMode.Callback mActionModeCallback;
	private ActionMode.Callback mSelectAtionModeCallback;
	private WebViewClient mWebViewClient;
	private WebChromeClient mWebChromeClient;
	private GestureDetector mGestureDetector = new GestureDetector(getContext(), new CustomGestureListener());

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Guarda el cliente y lo registra en el WebView
	@Override
	public void setWebViewClient(WebViewClient webViewClient) {
		this.mWebViewClient = webViewClient;
		super.setWebViewClient(webViewClient);
	}

	@Override
	public void setWebChromeClient(WebChromeClient webChromeClient) {
		this.mWebChromeClient = webChromeClient;
		super.setWebChromeClient(webChromeClient);
	}

	private class CustomActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

			mActionMode = actionMode;

			MenuInflater inflater = actionMode.getMenuInflater();

			inflater.inflate(R.menu.action_mode, menu);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {

	          // Runs the page function getSelectedTextInfo each time the mode is prepared;
	          // returning false reports that the menu was not changed.
	          loadUrl( "javascript:getSelectedTextInfo()" );

			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

			switch (menuItem.getItemId()) {

				default:

					break;
			}

			// Every item, including unmatched ones, closes the mode after the switch.
			actionMode.finish();

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode actionMode) {
			// The captured selection callback is notified so the WebView can end its own
			// selection, and mActionMode is cleared so later taps pass through.
			clearFocus();

			if(mSelectAtionModeCallback != null){
				mSelectAtionModeCallback.onDestroyActionMode(actionMode);
			}

			mActionMode = null;
		}
	}

	private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent motionEvent) {

			// A tap is consumed only while a mode is open, and it closes that mode.
			if(mActionMode != null) {
				mActionMode.finish();

				return true;
			}

			return false;
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the detector consumes the event, the WebView's own touch handling is skipped.
		return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	// Guarda el callback de seleccion del WebView para notificarle el cierre
	// y usa en su lugar el menu propio
	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {

		// The caller's callback is kept only when its class name matches; either way, only the
		// custom callback drives the mode that is started.
		if (callback.getClass().toString().contains("SelectActionModeCallback")) {
			mSelectAtionModeCallback = callback;
		}		
		mActionModeCallback = new CustomActionModeCallback();
		return super.startActionModeForChild(this, mActionModeCallback);
	}
}
