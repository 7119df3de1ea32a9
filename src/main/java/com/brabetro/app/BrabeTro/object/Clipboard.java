/*
 * Wraps the system clipboard service to check for and read plain text, choosing the legacy text
 * calls or the clip-data calls by the running API level.
 */
package com.brabetro.app.BrabeTro.object;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class Clipboard {
	
	private ClipboardManager clipboard;
	
	public Clipboard(Context context){
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	public boolean hasClip(){
		// Below Honeycomb only the legacy text methods exist; from Honeycomb on, the clip-data
		// methods are used.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			return clipboard.hasText();
		}else{
			return clipboard.hasPrimaryClip();
		}
	}
	
	/**
	 * Expects hasClip() to be true. Only the first item's text is returned, or "" when it has
	 * none.
	 */
	public String getClip(){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			return clipboard.getText().toString();
		}else{
			ClipData clip = clipboard.getPrimaryClip();
			// Only item 0 of the primary clip is read, so text held in later items is ignored.
			CharSequence text = clip.getItemAt(0).getText();
			return (text == null) ? "" : text.toString();
		}
	}
}
