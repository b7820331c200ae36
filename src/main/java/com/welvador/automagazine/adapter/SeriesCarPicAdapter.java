/*
 * Supplies a grid of car pictures, one image view per element, whose tag is the element's getLmUrl
 * value. Each position's view is inflated once, stored in viewMap and returned unchanged on later
 * calls, so the convertView argument is not used. Starting AsyncViewTask follows the Wi-Fi rule
 * fixed in the constructor from the "wifi" preference and the Wi-Fi state.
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

import com.welvador.automagazine.R;
import com.welvador.automagazine.entity.SeriesCarPic;
import com.welvador.automagazine.util.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SeriesCarPicAdapter extends BaseAdapter{
	
    private LayoutInflater inflater;
    private Context mContext;
    private ArrayList<SeriesCarPic> list;
    View rowView;
    /**
     * Never cleared, so the map grows to one view per distinct position requested.
     */
    private  Map<Integer,View> viewMap = new HashMap<Integer, View>();
    boolean isWifiDownload = false,isWifiConnected = false;
    private SharedPreferences sp;
    ConnectivityManager cm;
	public SeriesCarPicAdapter(Context c,ArrayList<SeriesCarPic> list) {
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
		ViewHolder holder;
		rowView = viewMap.get(position);
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.series_car_grid_pic, null);
			holder.car_img = (ImageView) rowView.findViewById(R.id.grid_pic);
			// The tag is set before the task is started, so it is already on the view the task
			// receives.
			holder.car_img.setTag(list.get(position).getLmUrl());
			// With the preference off, a task always starts. With it on, a task starts only if
			// Wi-Fi was connected when the adapter was created.
			if (isWifiDownload) {
				if (isWifiConnected) {
					new AsyncViewTask(mContext).execute(holder.car_img);
				}
			} else {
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
