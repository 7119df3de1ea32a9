/*
 * Shows the message from the launching intent's "clip" extra in a panel docked at the bottom of
 * the screen, in a phone-type window over other apps. The panel slides in and its frame becomes
 * visible 300 ms after the content is set. Touching outside it, or pressing back or menu, starts
 * the slide-out animation, and the end of that animation calls finish().
 */
package com.brabetro.app.BrabeTro.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brabetro.app.BrabeTro.R;

public class WarningMessageActivity extends Activity implements Animation.AnimationListener{
	private Animation mDialogInAnimation;
	private Animation mDialogOutAnimation;
	private View mViewConnectivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDialogInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_fade_in_bottom);
		mDialogOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_fade_out_bottom);
		// Only the out animation reports to this listener, so onAnimationEnd ends the activity
		// after the slide-out and never after the slide-in.
		mDialogOutAnimation.setAnimationListener(this);

		mViewConnectivity = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE ))
				.inflate(R.layout.dialog_no_connectivity, null);

		mViewConnectivity.startAnimation(mDialogInAnimation);

		TextView mViewError = (TextView) mViewConnectivity.findViewById(R.id.msg_error);
		mViewError.setText(getIntent().getStringExtra("clip"));

		final FrameLayout frameLayout = new FrameLayout(this);
		// Kept invisible until the delayed runnable below shows it.
		frameLayout.setVisibility(View.INVISIBLE);
		frameLayout.addView(mViewConnectivity);

		WindowManager.LayoutParams lParams = getWindow().getAttributes();
		lParams.alpha = 1.0f;
		lParams.dimAmount = 0.0f;
		// FLAG_WATCH_OUTSIDE_TOUCH makes the window receive ACTION_OUTSIDE for touches elsewhere,
		// and FLAG_NOT_TOUCH_MODAL lets those touches reach the windows behind; with dimAmount 0
		// the dim flag leaves the background undarkened.
		lParams.flags = LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_DIM_BEHIND;
		lParams.windowAnimations = R.style.windowFloatingAnimation;

		getWindow().setAttributes(lParams);
		getWindow().setType(LayoutParams.TYPE_PHONE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		setContentView(frameLayout);

		new Handler().postDelayed(
			new Runnable() {
				@Override
				public void run() {
					frameLayout.setVisibility(View.VISIBLE);
				}
			},
			300
		);
	}

	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
		boolean retValue;
		// ACTION_OUTSIDE is consumed and dismisses the panel; every other touch is dispatched
		// normally.
		if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
			mViewConnectivity.startAnimation(mDialogOutAnimation);
			retValue = true;
		} else {
			retValue = super.dispatchTouchEvent(ev);
		}
		return retValue;
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		boolean retValue;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
				case KeyEvent.KEYCODE_BACK:
					mViewConnectivity.startAnimation(mDialogOutAnimation);
				default:
					break;
			}
			// Every key-down is consumed, so keys other than back and menu do nothing; only other
			// key actions reach the default handling.
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}

		return retValue;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		finish();

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
