/*
 * Shows a grid of series entries, each with its name and an image handed to AsyncViewTask when the
 * Wi-Fi rule allows. Rows are built once per position and kept in viewMap, so getView ignores the
 * convertView it is given and returns the stored view on later calls. The Wi-Fi flags are read
 * once in the constructor from the "wifi" preference and the current Wi-Fi state.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.automagazine.R;
import com.welvador.automagazine.entity.Series;
import com.welvador.automagazine.util.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SeriesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<Series> list;
	View rowView;
	/**
	 * Maps each position to its row view. Entries are never removed, so every position shown stays
	 * in memory for the adapter's lifetime. Later edits to the list are not reflected in rows
	 * already built.
	 */
	private  Map<Integer,View> viewMap = new HashMap<Integer, View>();
	boolean isWifiDownload = false,isWifiConnected = false;
    private SharedPreferences sp;
    ConnectivityManager cm;
	public SeriesAdapter(Context c, ArrayList<Series> list) {
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		this.list = list;
	    sp = c.getSharedPreferences("Prefs",Context.MODE_PRIVATE);
	    isWifiDownload = sp.getBoolean("wifi", false);
	    cm = (ConnectivityManager) c
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        isWifiConnected = (wifiInfo != null && wifiInfo.getState() ==
                NetworkInfo.State.CONNECTED);
	}

	class ViewHolder {
		ImageView car_series_pic;
		TextView car_series_name;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Text, tag and the image task are all set up only on the first call for a position; a repeat
	 * call starts no new task and just returns the stored row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		rowView = viewMap.get(position);
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.series_grid_item, null);
			holder.car_series_pic = (ImageView) rowView
					.findViewById(R.id.brand_grid_img);
			holder.car_series_name = (TextView) rowView
					.findViewById(R.id.brand_grid_name);
			holder.car_series_name.setText(list.get(position).getSeriesName());
			holder.car_series_pic.setTag(list.get(position).getImg());
			// With the preference false, a task always starts; with it true, a task starts only if
			// Wi-Fi was connected at construction.
			if(isWifiDownload){
				if(isWifiConnected){
					new AsyncViewTask(mContext).execute(holder.car_series_pic);
				}
			}else{
				new AsyncViewTask(mContext).execute(holder.car_series_pic);
			}
			rowView.setTag(holder);
			viewMap.put(position, rowView);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		return rowView;
	}
}
