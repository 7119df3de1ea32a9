/*
 * Shows a column of round action buttons for a clipped text over other apps, then opens the screen
 * for the chosen action. onCreate sorts the clip into URL, phone number or plain text and adds one
 * button per action that fits that type and is switched on in the "sPrefs" preferences, plus
 * share. A button tap, a touch outside the column, or back or menu plays the shared out animation.
 * onAnimationEnd then finishes and, if a button was tapped, starts the matching activity with the
 * clip, or a warning when the action needs network and none is present. idView, needNetwork and
 * exit carry the user's choice from the input handlers to that callback.
 */
package com.brabetro.app.BrabeTro.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.common.Use;
import com.brabetro.app.BrabeTro.object.NetworkState;
import com.brabetro.app.BrabeTro.ui.BrowserActivity;
import com.brabetro.app.BrabeTro.ui.CallActivity;
import com.brabetro.app.BrabeTro.ui.DefineActivity;
import com.brabetro.app.BrabeTro.ui.MapsOsmdroidActivity;
import com.brabetro.app.BrabeTro.ui.ShareActivity;
import com.brabetro.app.BrabeTro.ui.TranslateMyMemoryActivity;
import com.brabetro.app.BrabeTro.ui.WarningMessageActivity;
import com.brabetro.app.BrabeTro.ui.WikipediaActivity;

public class MenuOverlayActivity extends Activity implements View.OnClickListener, Animation.AnimationListener {

	private static final String TAG = "MenuOverlayActivity";
	private String clip;
	/**
	 * Id of the tapped button; it stays 0 when the menu closes without a choice, and
	 * onAnimationEnd then launches nothing.
	 */
	private int idView;
		
	private SharedPreferences sPreferences;
	
	//Views
	private LinearLayout mLayoutIcons;
	private ScrollView mScrollView;
	
	//Animations
	private int inAnimation;
	/**
	 * Starts at -100 so the first button's animation lasts 100 ms and each later one 200 ms more:
	 * 100, 300, 500, and so on.
	 */
	private int inAnimationDuration;
	/**
	 * One animation shared by every way of closing; its listener is this activity, so its end
	 * drives onAnimationEnd.
	 */
	private Animation mOutAnimation;
	
	//Types Text
	private final int PLAIN_TEXT = 0;
	private final int PHONE = 1;
	private final int URL = 2;
	
	/**
	 * Set once closing has begun, so later touches and keys cannot restart the out animation.
	 */
	private boolean exit = false;
	/**
	 * Overwritten in onClick according to the tapped button before onAnimationEnd reads it.
	 */
	private boolean needNetwork = true;
	private int typeText = PLAIN_TEXT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		idView = 0;
		inAnimationDuration = -100;
		
		//Get extras
 		clip = getIntent().getStringExtra("clip");
 		
 		//Shared Preferences to get status of the options menu
 		SharedPreferences mPrefs = getSharedPreferences("sPrefs", Activity.MODE_PRIVATE);
 		
 		//Shared Preferences to get preferences of the menu
 	    sPreferences = PreferenceManager.getDefaultSharedPreferences(this);
 		
		// Inflate the floating view layout we created
		final View mViewMenu = View.inflate(this, R.layout.menu_floating, null);
		mLayoutIcons = (LinearLayout)mViewMenu.findViewById(R.id.layoutIcons);
		mScrollView = (ScrollView)mViewMenu.findViewById(R.id.scrollview);
		
		inAnimation = R.anim.slide_in_left;
		int outAnimation = R.anim.slide_fade_out_left;
		
		//Settings
		String position_menu = getResources().getString(R.string.position_menu_preference_key);
		
		// Only the value RIGHT moves the column to the end edge, with end padding and right-side
		// animations; any other value keeps the left layout.
		if(sPreferences.getString(position_menu, "LEFT").equals("RIGHT")){
			mLayoutIcons.setPadding(0, 0, Use.dpToPixel(this, 16), 0);
			((FrameLayout.LayoutParams)mScrollView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL|Gravity.END;
			inAnimation = R.anim.slide_in_right;
			outAnimation = R.anim.slide_fade_out_right;
		}
		
		//Animations
		mOutAnimation = AnimationUtils.loadAnimation(this, outAnimation);
		mOutAnimation.setAnimationListener(this);
		
		//Check the type of text
		if(Patterns.WEB_URL.matcher(clip).matches()){
			typeText = URL;
		}else if(Patterns.PHONE.matcher(clip).matches()==true){
			typeText = PHONE;
		}else{
			typeText = PLAIN_TEXT;
		}
		
		//Add the buttons if the activity is active
		switch(typeText){
			case PLAIN_TEXT:
				//Translate
				if(mPrefs.getBoolean("Translate", false)){
					createFloatingButton(R.id.btn_overlay_tanslate, R.drawable.oval_button_translate);
				}
				
				//Define
				if(mPrefs.getBoolean("Define", false) && clip.split(" ").length == 1){
					createFloatingButton(R.id.btn_overlay_define, R.drawable.oval_button_dictionary);
				}
				
				//Wikipedia
				if(mPrefs.getBoolean("Wikipedia", false)){
					createFloatingButton(R.id.btn_overlay_wikipedia, R.drawable.oval_button_wikipedia);
				}
				
				//Maps
				if(mPrefs.getBoolean("Map", false)){
					createFloatingButton(R.id.btn_overlay_map, R.drawable.oval_button_map);
				}
				
				break;
			case PHONE:
				//Call Phone
				if(mPrefs.getBoolean("Call", false)){
					PackageManager pckManager = this.getPackageManager();
					
					// The call button is only added when the device reports telephony support.
					if(pckManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
						//if device support android:name="android.hardware.telephony"  
						createFloatingButton(R.id.btn_overlay_call, R.drawable.oval_button_call);
					}
				}
				break;
			case URL:
				//Open Browser
				if(mPrefs.getBoolean("Browser", false)){
					createFloatingButton(R.id.btn_overlay_url, R.drawable.oval_button_url);
				}		
				break;
		}
 		
 		//Share
 		if(mPrefs.getBoolean("Share", false)){
			createFloatingButton(R.id.btn_overlay_share, R.drawable.oval_button_share);
		}
 		
		// Window attributes
		final WindowManager.LayoutParams lParams = this.getWindow().getAttributes();
		lParams.alpha = 1;
		lParams.dimAmount = 0f;
		// FLAG_NOT_TOUCH_MODAL with FLAG_WATCH_OUTSIDE_TOUCH lets touches outside the window reach
		// what is underneath, while dispatchTouchEvent still sees them; dimAmount 0 keeps
		// FLAG_DIM_BEHIND from darkening anything.
		lParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
		| WindowManager.LayoutParams.FLAG_DIM_BEHIND
		| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		
		lParams.windowAnimations = R.style.windowFloatingAnimation;
		this.getWindow().setAttributes(lParams);
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.getWindow().setGravity(Gravity.CENTER_VERTICAL);

		Point dim = Use.getDisplaySize(this);
		// Full width, and a height one pixel less than the display height.
		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dim.y-1);
		
		this.setContentView(mViewMenu);
	}
	
	@Override
	public void finish() {
		// The fade replaces the default transition of the finish that was just requested.
		super.finish();
		//fade transition when closing
		overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		finish();
	}

	@Override
	public void onClick(View view) {
		Log.d(TAG, "onClick - " + view.getId());
		
		// Only the created buttons use this listener, so the id is one of the R.id values passed
		// to createFloatingButton.
		idView = view.getId();
		
		//Animate the exit of the menù
		if(idView > 0) mLayoutIcons.startAnimation(mOutAnimation);
		
		switch(idView){
			case R.id.btn_overlay_call:
			case R.id.btn_overlay_share:
				// Call and share work offline; every other action needs connectivity, which
				// onAnimationEnd checks.
				needNetwork = false;
				break;
				
			case R.id.btn_overlay_define:
			case R.id.btn_overlay_map:
			case R.id.btn_overlay_tanslate:
			case R.id.btn_overlay_url:
			case R.id.btn_overlay_wikipedia:
				needNetwork = true;
				break;	
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
		Log.d(TAG, "Detected Touch Event");
        // Only the first ACTION_DOWN before closing is tested, against the column's bounds in
        // screen coordinates.
        if(!exit && event.getAction() == MotionEvent.ACTION_DOWN)
        {
        	Log.d(TAG, "Detected Touch Event ACTION_DOWN");
        	Log.d(TAG, "X: " + event.getRawX() + " and Y: " + event.getRawY());
        	
        	String position_menu = sPreferences.getString(getString(R.string.position_menu_preference_key), "LEFT");
        	int offsetStartX, offsetEndX, offsetStartY, offsetEndY;
        	Point dim = Use.getDisplaySize(this);
        	
        	// Example: on a 1080x1920 display with scroll top 0 and a 600 px column, the band is Y
        	// 480 to 1080, and a touch at Y 300 closes the menu.
        	offsetStartY = dim.y/4 + mScrollView.getTop();
        	offsetEndY = offsetStartY + mLayoutIcons.getHeight();
        	
        	if(event.getRawY()<offsetStartY || event.getRawY()>offsetEndY){
        		exit = true;
        	}else {
        		if(position_menu.equals("RIGHT")){
	        		// On the right, touches left of the column close it; on the left, touches
	        		// beyond its width do.
	        		offsetStartX = dim.x - mLayoutIcons.getWidth();
	        		Log.d(TAG, "offsetStartX: " + offsetStartX);
	        		
	        		if(event.getRawX()<offsetStartX){
	        			exit = true;
	        		}
	        		
	        	}else{
	        		offsetEndX = mLayoutIcons.getWidth();
	        		Log.d(TAG, "offsetEndX: " + offsetEndX);
	        		if(event.getRawX()>offsetEndX){
	        			exit = true;
	        		}
	        	}
        	}
        	
        	Log.d(TAG, "Display size (" + dim.x + "," + dim.y + ")");
        	Log.d(TAG, "offsetStartY: " + offsetStartY);
        	Log.d(TAG, "offsetEndY: " + offsetEndY);
        	
        	if(exit){
        		mLayoutIcons.startAnimation(mOutAnimation);
        		// The touch is consumed so nothing inside or under the window reacts while
        		// closing.
        		return true;
        	}
        }
        // Touches inside the column reach the views normally, so button clicks still arrive in
        // onClick.
        return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int iKeyCode, @NonNull KeyEvent event) {
		Log.d(TAG, "onKeyDown");
        // While not closing, every key down is consumed; only back and menu start the exit. Once
        // exit is set, keys go to the superclass.
        if (!exit && event.getAction() == KeyEvent.ACTION_DOWN){
        	Log.d(TAG, "onKeyDown ACTION_DOWN");
            switch (iKeyCode){
	            case KeyEvent.KEYCODE_BACK:
	            case KeyEvent.KEYCODE_MENU:
	            	exit = true;
	            	mLayoutIcons.startAnimation(mOutAnimation);
	            	break;
            }
            return true;
        }
        return super.onKeyDown(iKeyCode, event);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Log.d(TAG, "onAnimationEnd");
		// finish comes first; the next activity is then started from this finishing one.
		finish();
		
		if(idView > 0){
			Class<?> cls = null;
			
			NetworkState mNetworkState = new NetworkState(this);
			
			// For the warning screen, clip is replaced by the no-connectivity message, so that
			// text is sent in the intent extra instead of the clipped text.
			if(needNetwork && !mNetworkState.hasConnectivity()){
				cls = WarningMessageActivity.class;
				clip = getString(R.string.label_warning_no_connectivity);
			}else{
					
				switch(idView){
					case R.id.btn_overlay_call:
						cls = CallActivity.class;
						break;
						
					case R.id.btn_overlay_define:
						cls = DefineActivity.class;
						break;
						
					case R.id.btn_overlay_map:
						cls = MapsOsmdroidActivity.class;
						break;
						
					case R.id.btn_overlay_share:
						cls = ShareActivity.class;
						break;
						
					case R.id.btn_overlay_tanslate:
						cls = TranslateMyMemoryActivity.class;
						break;
							
					case R.id.btn_overlay_url:
						cls = BrowserActivity.class;
						break;	
							
					case R.id.btn_overlay_wikipedia:
						cls = WikipediaActivity.class;
						break;
				}
			}
			
			// The chosen screen receives the text under the same "clip" key that this activity was
			// given.
			Intent iDialog = new Intent(this, cls);
			iDialog.putExtra("clip", clip);
			startActivity(iDialog);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	/**
	 * Called once per enabled action during onCreate, so button order and animation timing follow
	 * the call order there.
	 */
	private void createFloatingButton(int id, int resButton){
		//Animation
		Animation animation = AnimationUtils.loadAnimation(this, inAnimation);
		// Each call lengthens the next button's slide-in by 200 ms, which staggers the buttons.
		inAnimationDuration = inAnimationDuration + 200;
		animation.setDuration(inAnimationDuration);
		
		//LayoutParams
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, Use.dpToPixel(this, 4), 0, Use.dpToPixel(this, 4));
		
		//ImageView
		ImageView floatingButton = new ImageView(this);
        floatingButton.setLayoutParams(params);
        floatingButton.setPadding(0, 0, 0, Use.dpToPixel(this, 6));
		// The id is the R.id constant that onClick and onAnimationEnd map to an action.
		floatingButton.setId(id);
		floatingButton.setScaleType(ImageView.ScaleType.CENTER);
		floatingButton.setBackgroundResource(R.drawable.floating_button_4dp_shadow);
		floatingButton.setImageResource(resButton);
		floatingButton.startAnimation(animation);
		floatingButton.setOnClickListener(this);
		mLayoutIcons.addView(floatingButton);
	}

}
