package com.brabetro.app.BrabeTro.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner of names; an item's id is its position, which the screens use as an index into the
 * parallel array of codes.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}
}
