/*
 * Supplies grid cells for a list of Brand entries, each showing the brand name and an image. A
 * cell is inflated once per position and reused from a map on later calls. Whether the image is
 * fetched with AsyncViewTask depends on the "wifi" preference and the wifi state, both sampled
 * once when the adapter is built. BrandListAdapter creates one of these per letter group and
 * handles taps on its cells.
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
import com.welvador.automagazine.entity.Brand;
import com.welvador.automagazine.util.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrandGridAdapter extends BaseAdapter{

	private ArrayList<Brand> list;
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	ConnectivityManager cm;
	
	//保存布局
	private Map<Integer,View> viewMap = new HashMap<Integer,View>();
	
	//列表上的每一项
	View rowView; 
	
	private SharedPreferences sp;
	
	boolean isWifiDownload = false;
	
	boolean isWifiConnected = false;
	
	
	public BrandGridAdapter(Context mContext,ArrayList<Brand> list){
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.mContext = mContext;
		
		this.list = list;
		
		sp = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		
		// A missing preference reads as false, so images load on any network by default.
		isWifiDownload = sp.getBoolean("wifi", false);
		
		cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Null info, as on a device without wifi, counts as not connected.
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
			rowView = mInflater.inflate(R.layout.brand_grid_item, null);
			//取出控件
			holder.brand_grid_img = (ImageView)rowView.findViewById(R.id.brand_grid_img);
			holder.brand_grid_name = (TextView)rowView.findViewById(R.id.brand_grid_name);
			//设置内容
			holder.brand_grid_name.setText(list.get(position).getBrandName());
			//设置TAG
			holder.brand_grid_img.setTag(list.get(position).getImg());
			
			//异步加载图片
			if(isWifiDownload){
				if(isWifiConnected)
					new AsyncViewTask(mContext).execute(holder.brand_grid_img);
			}
			else
				new AsyncViewTask(mContext).execute(holder.brand_grid_img);
			
			//设置holder
			rowView.setTag(holder);
			// Caching by position means a later change to list is not shown for cells already
			// built.
			viewMap.put(position, rowView);
		}else{
			//否则取出已经存在的holder
			holder = (ViewHolder) rowView.getTag();
		}
		
		return rowView;
	}
	
	class ViewHolder{
		ImageView brand_grid_img;
		TextView brand_grid_name;
	}

}
