/*
 * Shows a bottom-anchored floating window that starts with a loading view and later swaps in
 * content from a subclass layout. onCreate takes the text from a plain-text share intent or a
 * "clip" extra, builds a height-capped container holding the loading view, and sets the window to
 * receive outside touches. When the loading fade-out ends and the window is not closing, the
 * content is added and slid in. Outside touches, back and menu set finished and play the current
 * view's exit animation, and that animation's end calls finish(). The fields show, finished and
 * isFirst are read by the animation and input callbacks to pick each step.
 */
package com.brabetro.app.BrabeTro.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.common.Use;
import com.brabetro.app.BrabeTro.components.FrameLayoutBounded;

public abstract class WindowFloatingActivity extends Activity implements
        Animation.AnimationListener, View.OnClickListener {

    private static final String TAG = "WindowFloatingActivity";

    /**
     * Both values are set in the constructor to 0 and 1, the same numbers the switch statements in
     * finish() and exitAnimation() test against show.
     */
    protected final int SHOW_PROGRESS_BAR;
    protected final int SHOW_DATA;

    protected LayoutInflater inflater;
    protected FrameLayoutBounded mLayoutContainer;
    protected LinearLayout mLayoutHeader;
    protected View mLoadingView;
    protected View mContentView;
    protected int textSizeData;
    /**
     * Holds 0 while the loading view is current and 1 once content has replaced it; a Java int
     * field starts at 0, so the loading view is current first.
     */
    protected int show;

    protected Animation mLoadingInAnimation;
    protected Animation mLoadingOutAnimation;
    protected Animation mContentInAnimation;
    protected Animation mContentOutAnimation;

    protected Context mContext;
    /**
     * Once true, touches and keys go back to the default handling, and the end of any exit
     * animation calls finish().
     */
    protected boolean finished;
    /**
     * Stays true until the first layout pass that gives the body a nonzero height has run the
     * enter animation.
     */
    protected boolean isFirst;

    protected long startTime;
    protected String clip;

    protected ActionMode mActionMode;

    public WindowFloatingActivity() {

        SHOW_PROGRESS_BAR = 0;
        SHOW_DATA = 1;
        finished = false;
        isFirst = true;
        mActionMode = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTime = System.nanoTime();
        Intent intent = getIntent();
        String type = intent.getType();

        // Only a send action with type text/plain fills clip; a send with any other type leaves it
        // null, and any other intent reads the "clip" extra.
        if (Intent.ACTION_SEND.equals(intent.getAction()) && type != null) {
            if (type.equals("text/plain")) {
                clip = intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        } else {
            clip = intent.getStringExtra("clip");
        }

        mContext = this;

        mLoadingInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
        mLoadingOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
        // Only the two out animations get this listener, so onAnimationEnd never sees the in
        // animations.
        mLoadingOutAnimation.setAnimationListener(this);

        mContentInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_fade_in_bottom);
        mContentOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_fade_out_bottom);
        mContentOutAnimation.setAnimationListener(this);

        SharedPreferences sPreferences
                = PreferenceManager.getDefaultSharedPreferences(this);

        String key_text_size
                = getString(R.string.dialog_text_size_preference_key);

        String textSize
                = sPreferences.getString(key_text_size, "MEDIUM");

        // MEDIUM and any unrecognised stored value give 14; SMALL gives 12 and LARGE gives 16.
        textSizeData = 14;

        if (textSize.equals("SMALL")) {

            textSizeData = 12;
        } else if (textSize.equals("LARGE")) {

            textSizeData = 16;
        }

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadingView = inflater.inflate(R.layout.progress_bar, null);
        mContentView = inflater.inflate(getLayoutResourceId(), null);

        // Kept GONE until the loading fade-out ends and the content is added to the container.
        mContentView.setVisibility(View.GONE);

        //Sets the header where is the title, and the buttons
        mLayoutHeader = (LinearLayout) mContentView.findViewById(R.id.headerContent);

        // The subclass layout must contain ivShareBtn, headerContent and bodyContent, or these
        // lookups return null.
        ImageView mBtnShare = (ImageView) mContentView.findViewById(R.id.ivShareBtn);
        mBtnShare.setOnClickListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM);

        final Point screenSize = Use.getDisplaySize(this);

        // Sets the container for views
        mLayoutContainer = new FrameLayoutBounded(this);
        mLayoutContainer.setLayoutParams(params);
        // Caps the container at half the screen height; a 1920-pixel-tall display gives 960.
        mLayoutContainer.setMaxHeight((int) (screenSize.y * 0.5));
        mLayoutContainer.addView(mLoadingView);
        mLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {

                        Log.d(TAG, "onGlobalLayout");

                        // A GONE view has zero height, but the first time content is added it is
                        // INVISIBLE, so it is measured and this check can pass without the view
                        // being seen.
                        int height = mContentView.findViewById(R.id.bodyContent).getHeight();

                        // assuming that to be more than 0 means the data was shown on the screen
                        if (height > 0) {
                            // The 10 ms post lets the current layout pass finish before the enter
                            // animation starts and clears isFirst.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runEnterAnimation(mContentView, mContentInAnimation);
                                    isFirst = false;
                                }
                            }, 10);
                            // To avoid calling the listener more than one time
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                // Removing the listener stops it from running again on later
                                // layout passes.
                                mLayoutContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                mLayoutContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                }
        );

        WindowManager.LayoutParams lParams = getWindow().getAttributes();
        lParams.alpha = 1.0f;
        lParams.dimAmount = 0.0f;
        // Plain assignment replaces every flag the window already had. Watch-outside together with
        // not-touch-modal makes outside touches arrive as ACTION_OUTSIDE in dispatchTouchEvent,
        // and dimAmount 0 keeps the dim flag from darkening anything.
        lParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        lParams.windowAnimations = R.style.windowFloatingAnimation;
        getWindow().setAttributes(lParams);

        getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setContentView(mLayoutContainer);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");

    }


    @SuppressWarnings("deprecation")
    @Override
    public void finish() {

        Log.d(TAG, "finish!!");
        // Chooses the closing transition that matches the view on screen; any value of show other
        // than 0 or 1 uses the default.
        switch (show) {
            case 0:
                overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
                break;
            case 1:
                overridePendingTransition(R.anim.slide_fade_in_bottom, R.anim.slide_fade_out_bottom);
                break;
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        mLayoutContainer.removeAllViews();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // The window closes whenever it leaves the foreground, including when the share sheet
        // opens.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        Log.d(TAG, "Detected Touch Event");
        // Once closing has begun, and for every event that is not an outside touch, the normal
        // dispatch runs; an outside touch starts the exit animation and is consumed.
        if (finished || ev.getAction() != MotionEvent.ACTION_OUTSIDE) {

            return super.dispatchTouchEvent(ev);
        }

        Log.d(TAG, "Detected Touch Event ACTION_OUTSIDE");
        exitAnimation();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        if (finished || event.getAction() != KeyEvent.ACTION_DOWN) {

            return super.onKeyDown(keyCode, event);
        }
        Log.d(TAG, "onKeyDown ACTION_DOWN");
        // Back and menu start the exit animation; other keys are consumed here without effect.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                exitAnimation();
                break;
        }
        return true;
    }

    /**
     * Layout inflated as the content view; it must provide the views looked up in onCreate.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Text put in EXTRA_TEXT when the share button is tapped.
     */
    protected abstract String getTextShare();

    /**
     * Called when the content fade-out ends while the window is not closing.
     */
    protected abstract void request();

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        Log.d(TAG, "onActionModeStarted");

        // Only the first action mode is handled until onActionModeFinished clears the field. The
        // header is hidden, and every menu item whose title is not exactly "Copiar" is hidden.
        if (mActionMode == null) {
            this.mActionMode = mode;
            Menu menu = mode.getMenu();
            mLayoutHeader.setVisibility(View.INVISIBLE);
            for (int i = 0; i < menu.size(); i++) {
                if (!menu.getItem(i).getTitle().equals("Copiar")) {
                    menu.getItem(i).setVisible(false);
                }
            }
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        // Clearing the field lets the next action mode be handled, and the header is shown again.
        mActionMode = null;
        mLayoutHeader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivShareBtn:

                Intent iSendShare = new Intent();
                iSendShare.setAction(Intent.ACTION_SEND);
                iSendShare.putExtra(Intent.EXTRA_TEXT, getTextShare());
                iSendShare.setType("text/plain");

                startActivity(iSendShare);
                // Closes right away without an exit animation; finish() still picks the transition
                // from show.
                finish();
                break;

        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d(TAG, "Detectado el final de la animación...");

        // The finished check comes first, so an exit animation started by exitAnimation() always
        // ends in finish() rather than a view swap.
        if (finished) {

            finish();
        } else if (animation == mContentOutAnimation) {

            mContentView.setVisibility(View.GONE);
            // The content view is taken out of the container and request() is called.
            mLayoutContainer.removeView(mContentView);
            request();
        } else if (animation == mLoadingOutAnimation) {

            mLoadingView.setVisibility(View.GONE);
            // The content view joins the container here, and show switches to 1 so later exits and
            // finish() use the content animations.
            mLayoutContainer.addView(mContentView);
            show = SHOW_DATA;
            if (isFirst) {

                // On the first pass the view stays invisible but is laid out, so the global layout
                // listener can measure it and run the enter animation.
                mContentView.setVisibility(View.INVISIBLE);
            } else {

                runEnterAnimation(mContentView, mContentInAnimation);
            }


            Log.d(TAG, "Pasa a VISIBLE");


        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    protected void exitAnimation() {

        // Set before the animation starts so that onAnimationEnd takes its finish branch.
        finished = true;
        switch (show) {
            case 0:
                runExitAnimation(mLoadingView, mLoadingOutAnimation);
                break;
            case 1:
                runExitAnimation(mContentView, mContentOutAnimation);
                break;
        }
    }

    protected void runEnterAnimation(final View view, final Animation animation) {

        // Posting to the UI thread lets these helpers be called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {

                view.setVisibility(View.VISIBLE);
                view.startAnimation(animation);
            }
        });
    }

    protected void runExitAnimation(final View view, final Animation animation) {

        runOnUiThread(new Runnable() {
            public void run() {

                view.startAnimation(animation);
            }
        });
    }
}
