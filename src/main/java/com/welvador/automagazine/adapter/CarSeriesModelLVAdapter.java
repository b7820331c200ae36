/*
 * Feeds a list of car models, each row showing the full name, a price and a rank formatted into
 * string resources, and an image from the shared ImageLoader. Rows are recycled through a
 * ViewHolder in the view tag, and the row background alternates between two selectors by position.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarSeriesModelLVAdapter extends BaseAdapter {
	
	private List<CarModelEntity> mEntities;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public CarSeriesModelLVAdapter(Context context, List<CarModelEntity> entities) {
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
			convertView = mInflater.inflate(R.layout.itemview_carmodellist_item, null);
			
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.itemview_carmodelitem_name);
			holder.price = (TextView)convertView.findViewById(R.id.itemview_carmodelitem_price);
			holder.rank = (TextView)convertView.findViewById(R.id.itemview_carmodelitem_rank);
			holder.image = (ImageView)convertView.findViewById(R.id.itemview_carmodelitem_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		CarModelEntity item = mEntities.get(position);
		holder.name.setText(item.getCarFullName());
		// The values from getJG and getJB go through String.format into resource patterns, so each
		// pattern must hold a placeholder that fits what those getters return.
		holder.price.setText(String.format(mContext.getString(R.string.carseries_str_saler_price_help1), item.getJG()));
		holder.rank.setText(String.format(mContext.getString(R.string.carseries_str_rank_help), item.getJB()));
		ImageLoader.getInstance().displayImage(item.getImg(), holder.image, Controller.getInstance().getImageOptions());
		// Zebra striping: position 0 gives 1 % 2 = 1, so selector0; position 1 gives 2 % 2 = 0, so
		// selector1. Setting it on every bind stops a recycled row from keeping the other stripe.
		convertView.setBackgroundResource((position + 1) % 2 != 0 ? 
				R.drawable.itemview_saleritem_selector0 : R.drawable.itemview_saleritem_selector1);
		return convertView;
	}
	
	class ViewHolder {
		private TextView name;
		private TextView price;
		private TextView rank;
		private ImageView image;
	}
}
