/*
 * Binds a list of NewsEntity to rows that each show only the entity's pic. The picture is loaded
 * through Universal Image Loader's shared instance with the display options from Controller, and
 * rows are recycled through a ViewHolder kept in the view tag.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvador.automagazine.R;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Driving list: one picture per row.
 */
public class DrivingListLVAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, and getCount reads its size on each call.
	 */
	private List<NewsEntity> mEntities;
	private LayoutInflater mInflater;
	private Context mContext;

	public DrivingListLVAdapter(Context context, List<NewsEntity> entities) {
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
			// The row is inflated only when no recycled view is offered.
			convertView = mInflater.inflate(R.layout.driving_list_lvitem, null);

			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.drivinglist_lvitem_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewsEntity entity = mEntities.get(position);
		// Called on every bind, since a recycled row still shows its old picture.
		ImageLoader.getInstance().displayImage(entity.getPic(), holder.pic,
				Controller.getInstance().getImageOptions());
		return convertView;
	}

	/**
	 * Caches the ImageView so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView pic;
	}
}
