/*
 * Lists the cars of a series with an image, full name and price for each. Each row is built once
 * per position and kept in viewMap instead of reusing convertView. The constructor fixes the Wi-Fi
 * flags from the "wifi" preference and the Wi-Fi state at that moment. getView uses them to decide
 * whether AsyncViewTask is started for a new row's image.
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
import com.welvador.automagazine.entity.SeriesCarInfo;
import com.welvador.automagazine.util.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SeriesCarInfoListAdapter extends BaseAdapter{
	
    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<SeriesCarInfo> list;
	/**
	 * Holds the last row returned by getView and is overwritten on each call.
	 */
	View rowView;
	private  Map<Integer,View> viewMap = new HashMap<Integer, View>();
	boolean isWifiDownload = false,isWifiConnected = false;
    private SharedPreferences sp;
    ConnectivityManager cm;
	public SeriesCarInfoListAdapter(Context c,ArrayList<SeriesCarInfo> list) {
        this.inflater = (LayoutInflater) c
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
		ImageView car_img;
		TextView car_name;
		TextView car_price;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cached row is returned as built, so its name, price and image reflect the list element
		// at the time the position was first shown.
		rowView = viewMap.get(position);
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.series_car_info_list_item, null);
			holder.car_img = (ImageView) rowView
					.findViewById(R.id.car_img);
			holder.car_name = (TextView) rowView
					.findViewById(R.id.car_name);
			holder.car_price = (TextView) rowView
					.findViewById(R.id.car_price);
			holder.car_name.setText(list.get(position).getCarFullName());
			// The price is getJG() followed directly by the R.string.wan text, with no space added
			// between them.
			holder.car_price.setText(list.get(position).getJG() + mContext.getString(R.string.wan));
			holder.car_img.setTag(list.get(position).getImg());
			// If the preference is on but Wi-Fi was not connected, no task starts. Because the row
			// is then cached, no task is started for it on later calls either.
			if(isWifiDownload){
				if(isWifiConnected){
					new AsyncViewTask(mContext).execute(holder.car_img);
				}
			}else{
				new AsyncViewTask(mContext).execute(holder.car_img);
			}
			rowView.setTag(holder);
			viewMap.put(position, rowView);
		}else{
			holder = (ViewHolder) rowView.getTag();
		}
		return rowView;
	}
}
