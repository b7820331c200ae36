/*
 * Renders Comment entries as rows with author name, publication date, content and avatar. Each row
 * is built on its first request, filled from the list, stored by position and returned unchanged
 * afterwards. Avatars are fetched with AsyncViewTask unless the "wifi" preference is on and wifi
 * was not connected when the adapter was created; the preference and the wifi state are read only
 * in the constructor.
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
import com.welvador.automagazine.entity.Comment;
import com.welvador.automagazine.util.AsyncViewTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	
	private ArrayList<Comment> list;
	
	/**
	 * Keyed by list position; entries stay for the adapter's lifetime, so edits to a comment after
	 * its row is built do not appear.
	 */
	private Map<Integer,View> viewMap = new HashMap<Integer,View>(); 
	
	View rowView;
	
	private Context mContext;
	
	private SharedPreferences sp;
	
	boolean isWifiDownload = false;
	
	boolean isWifiConnected = false;
	
	ConnectivityManager cm;
	
	public CommentAdapter(Context mContext,ArrayList<Comment> list){
		this.inflater = LayoutInflater.from(mContext);
		this.list = list;
		this.mContext = mContext;
		
		sp = mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		
		// A missing preference reads as false, meaning avatars load on any connection.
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
		//如果没有找到对应的view
		ViewHolder holder;
		
		if(rowView == null){
			//新建ViewHolder
			holder = new ViewHolder();
			
			rowView = inflater.inflate(R.layout.comment_item, null);
			//取内部控件
			holder.comment_item_name = (TextView)rowView.findViewById(R.id.comment_item_name);
			holder.comment_item_pubdate = (TextView)rowView.findViewById(R.id.comment_item_pubdate);
			holder.comment_item_content = (TextView)rowView.findViewById(R.id.comment_item_content);
			holder.comment_item_avatar = (ImageView)rowView.findViewById(R.id.comment_item_avatar);
			//设置内容
			holder.comment_item_name.setText(list.get(position).getName().trim().length()==0?
					mContext.getString(R.string.defaultname):
						list.get(position).getName());
			holder.comment_item_pubdate.setText(list.get(position).getPubdate());
			holder.comment_item_content.setText(list.get(position).getContent());
			//设置TAG
			holder.comment_item_avatar.setTag(list.get(position).getAvatar());
			
			//异步加载图片
			if(isWifiDownload){
				if(isWifiConnected)
					new AsyncViewTask(mContext).execute(holder.comment_item_avatar);
			}
			else
				new AsyncViewTask(mContext).execute(holder.comment_item_avatar);
			
			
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
		TextView comment_item_name;
		
		TextView comment_item_pubdate;
		
		TextView comment_item_content;
		
		ImageView comment_item_avatar;
	}
}
