package com.brabetro.app.BrabeTro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetro.app.BrabeTro.common.Use;
import com.brabetro.app.BrabeTro.object.ServiceApplication;

import java.util.ArrayList;

/**
 * Rows of the service list: icon, label and a switch whose view id, and the row's item id, is the
 * service's switch id. The switch shows the service's flag in "sPrefs"; the row tap toggles it.
 */
public class ListViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ServiceApplication> services;
	private SharedPreferences mSharedPreferences;

	public ListViewAdapter(Context context, ArrayList<ServiceApplication> services) {
		mContext = context;
		this.services = services;
		mSharedPreferences = context.getSharedPreferences("sPrefs", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() { return services.size(); }

	@Override
	public Object getItem(int position) { return services.get(position); }

	@Override
	public long getItemId(int position) { return services.get(position).getIdSwitch(); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceApplication service = services.get(position);
		int padding = Use.dpToPixel(mContext, 12);

		LinearLayout row = new LinearLayout(mContext);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(mContext);
		icon.setImageResource(service.getIcon());
		row.addView(icon, new LinearLayout.LayoutParams(Use.dpToPixel(mContext, 32), Use.dpToPixel(mContext, 32)));

		TextView label = new TextView(mContext);
		label.setText(service.getLabel());
		label.setPadding(padding, 0, padding, 0);
		row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		// Not clickable nor focusable, so the tap reaches the list's OnItemClickListener
		SwitchCompat sw = new SwitchCompat(mContext);
		sw.setId(service.getIdSwitch());
		sw.setChecked(mSharedPreferences.getBoolean(service.getNameService(), false));
		sw.setClickable(false);
		sw.setFocusable(false);
		row.addView(sw);

		return row;
	}
}
