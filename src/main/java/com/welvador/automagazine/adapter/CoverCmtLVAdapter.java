/*
 * Feeds a list of comments in the same row layout as the car comment list, but reads the avatar,
 * time and author from other entity fields. The timestamp is turned into display text by
 * TimerUtils.getStandardDate, and rows are recycled through a ViewHolder in the view tag.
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
import com.welvador.automagazine.utils.TimerUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CoverCmtLVAdapter extends BaseAdapter {
	
	private List<CommentEntity> mEntities;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public CoverCmtLVAdapter(Context context, List<CommentEntity> entities) {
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
		ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatar, Controller.getInstance().getImageOptions());
		// Unlike the raw string in the car comment list, the time here is computed from
		// getTimestamp on each bind.
		holder.pubdate.setText(TimerUtils.getStandardDate(item.getTimestamp()));
		// An exception while building the text is caught and ignored, leaving whatever text the
		// content view already held.
		try {
			// A missing or blank author after trimming shows the guest string before ": ".
			holder.content.setText(((item.getComment_author() != null && item.getComment_author().trim().length() > 0) ? item.getComment_author() : mContext.getString(R.string.list_guest_str)) + ": " + item.getComment_content());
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
