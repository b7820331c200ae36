/*
 * Feeds a grid of car series, each cell showing the series name over an image loaded through the
 * shared ImageLoader. Cells are recycled through a ViewHolder kept in the view tag.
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
import com.welvador.automagazine.entity.CarModelEntity;
import com.welvador.automagazine.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarSeriesGVAdapter extends BaseAdapter {
	
	private List<CarModelEntity> mEntities;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public CarSeriesGVAdapter(Context context, List<CarModelEntity> entities) {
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
			// Inflated without a parent; the holder kept as the tag lets later binds skip the
			// lookups.
			convertView = mInflater.inflate(R.layout.car_serieslist_gvitem, null);
			
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.carseries_gvitem_name);
			holder.image = (ImageView)convertView.findViewById(R.id.carseries_gvitem_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		CarModelEntity item = mEntities.get(position);
		holder.name.setText(item.getSeriesName());
		ImageLoader.getInstance().displayImage(item.getImg(), holder.image, Controller.getInstance().getImageOptions());
		
		// A colour is fetched from CommonUtils.getRandomColor on every bind, so the label
		// background is set anew each time a cell is shown or recycled rather than fixed per
		// position.
		holder.name.setBackgroundColor(CommonUtils.getRandomColor());
		return convertView;
	}
	
	class ViewHolder {
		ImageView image;
		TextView name;
	}

}
