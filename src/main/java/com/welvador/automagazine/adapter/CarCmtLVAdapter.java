/*
 * Feeds a list of comments, each row showing an avatar, the publish time as the raw string from
 * the entity, and the author's name joined with the comment text. Rows are recycled through a
 * ViewHolder stored in the view tag, and every bind resets all three views.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.automagazine.R;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.CommentEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarCmtLVAdapter extends BaseAdapter {
	
	private List<CommentEntity> mEntities;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public CarCmtLVAdapter(Context context, List<CommentEntity> entities) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mEntities = entities;
	}

	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent; the holder set as the tag spares later binds the three
			// lookups.
			convertView = mInflater.inflate(R.layout.comment_lvitem, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView)convertView.findViewById(R.id.comment_lvitem_avatar);
			holder.content = (TextView)convertView.findViewById(R.id.comment_lvitem_content);
			holder.pubdate = (TextView)convertView.findViewById(R.id.comment_lvitem_pubdate);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		CommentEntity item = mEntities.get(position);
		// The avatar address comes from getTou and is loaded asynchronously with the shared
		// display options from Controller.
		ImageLoader.getInstance().displayImage(item.getTou(), holder.avatar, Controller.getInstance().getImageOptions());
		holder.pubdate.setText(item.getPl_time());
		// An exception while building the text is caught and ignored, and the content view then
		// keeps the text it already had.
		try {
			// A missing or blank user name after trimming shows the guest string. For example "  "
			// and "hi" give "<guest>: hi".
			holder.content.setText(((item.getPl_username() != null && item.getPl_username().trim().length() > 0) ? item.getPl_username() : mContext.getString(R.string.list_guest_str)) + ": " + item.getPl_content());
		} catch (Exception e) {
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView avatar;
		TextView content;
		TextView pubdate;
	}

}
