package com.brabetro.app.BrabeTro.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Patterns;

/**
 * Small helpers shared by the screens.
 */
public class Use {

	public static int dpToPixel(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static Point getDisplaySize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/** Index of value in array, or -1 when it is not there. */
	public static int indexOfString(String[] array, String value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value)) return i;
		}
		return -1;
	}

	/** The text with its first letter in upper case. */
	public static String toCapitalize(String text) {
		if (text == null || text.isEmpty()) return text;
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/** The first e-mail address among the device's accounts, or "" when there is none. */
	public static String getPrimaryEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) return account.name;
		}
		return "";
	}
}
