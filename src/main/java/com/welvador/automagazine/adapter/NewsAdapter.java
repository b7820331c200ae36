/*
 * Binds MainPageItem entries to list rows with a title, a description and a thumbnail loaded
 * through AsyncViewTask. Thumbnails follow the same wifi-only rule, read from the "Prefs"
 * preferences and the wifi state at construction. Each position's row is inflated once, kept in
 * viewMap and reused on later calls for that position.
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
import com.welvador.automagazine.entity.MainPageItem;
import com.welvador.automagazine.util.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {

	private ArrayList<MainPageItem> list;

	private LayoutInflater inflater;
	
	private Context mContext;
	
	// row views cached by position
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private SharedPreferences sp;
	
	/**
	 * Holds the row being bound in the latest getView call; it is only read within that call.
	 */
	View rowView;
	boolean isWifiDownload = false;
	boolean isWifiConnected = false;
	ConnectivityManager cm;

	public NewsAdapter(Context context, ArrayList<MainPageItem> list) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.list = list;
		// A missing "wifi" key reads as false, which lets thumbnails load on any network.
		sp = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		isWifiDownload = sp.getBoolean("wifi", false);
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device without wifi hardware has no wifi info: wifi counts as not connected.
		NetworkInfo wifiInfo = cm.getNetworkInfo(cm.TYPE_WIFI);
		isWifiConnected = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The cache is keyed by position and convertView is not used, so scrolling through 50
		// items inflates 50 rows, and each stays cached for the adapter's lifetime.
		rowView = viewMap.get(position);
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = inflater.inflate(R.layout.listview_item, null);

			holder.title = (TextView) rowView
					.findViewById(R.id.listview_item_title);
			holder.content = (TextView) rowView
					.findViewById(R.id.listview_item_descr);
			holder.img = (ImageView) rowView
					.findViewById(R.id.listview_item_icon);

			rowView.setTag(holder);
			
			viewMap.put(position, rowView);
		} else {
			holder = (ViewHolder)rowView.getTag();
		}

		holder.title.setText(list.get(position).getTitle());
		holder.content.setText(list.get(position).getDescr());
		// The image view's tag carries the item's thumbnail value before the load task runs.
		holder.img.setTag(list.get(position).getThumbnail());

		// With the preference off, the thumbnail always loads; with it on, it loads only if wifi
		// was connected when the adapter was built.
		if (isWifiDownload) {
			if (isWifiConnected) {
				new AsyncViewTask(mContext).execute(holder.img);
			}
		} else {
			new AsyncViewTask(mContext).execute(holder.img);
		}

		return rowView;
	}

	class ViewHolder {
		TextView title;
		TextView content;
		ImageView img;
	}

}
