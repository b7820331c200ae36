/*
 * Adapts a list of Banner entries to rows showing a title and an image, building each position's
 * view once and caching it for later calls. The constructor reads the "wifi" preference and the
 * current wifi state a single time, and getView uses both to decide whether to start an
 * AsyncViewTask for the row's image.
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
import com.welvador.automagazine.entity.Banner;
import com.welvador.automagazine.util.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BannerAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	
	private ArrayList<Banner> list;
	
	/**
	 * Views already built, keyed by position; nothing removes an entry, so a position keeps the
	 * view and content from its first bind even if the list changes later.
	 */
	private Map<Integer,View> viewMap = new HashMap<Integer,View>();
	
	View rowView; 
	
	private SharedPreferences sp;
	
	boolean isWifiDownload = false;
	
	boolean isWifiConnected = false;
	
	private Context mContext;
	
	ConnectivityManager cm;

	public BannerAdapter(Context mContext,ArrayList<Banner> list){
		inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.list = list;
		sp = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		// Read only here, so toggling the preference or the wifi connection later does not change
		// this adapter's behaviour.
		isWifiDownload = sp.getBoolean("wifi", false);
		cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWifiConnected = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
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
		
		//取出指定position的view
		rowView = viewMap.get(position);
		
		ViewHolder holder;
		
		//如果没有找到对应的view
		if(rowView == null){
			//新建ViewHolder
			holder = new ViewHolder();
			//从布局文件中得到view
			rowView = inflater.inflate(R.layout.banner_item, null);
			//取出控件
			holder.title = (TextView) rowView.findViewById(R.id.banner_item_textview_title);
			holder.img = (ImageView) rowView.findViewById(R.id.banner_item_imageview);
			//设置内容
			holder.title.setText(list.get(position).getTitle());
			//设置TAG
			holder.img.setTag(list.get(position).getSrc());
			
			//异步加载图片
			if(isWifiDownload){
				if(isWifiConnected)
					new AsyncViewTask(mContext).execute(holder.img);
			}
			else
				new AsyncViewTask(mContext).execute(holder.img);
			
			//设置holder
			rowView.setTag(holder);
			viewMap.put(position, rowView);
		}else{
			//否则取出已经存在的holder
			holder = (ViewHolder) rowView.getTag();
		}
		
		return rowView;
	}
	
	class ViewHolder{
		TextView title;
		ImageView img;
	}
}
