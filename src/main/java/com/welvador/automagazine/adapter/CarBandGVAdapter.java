/*
 * Feeds a grid of car brands, one cell per entity, each showing the brand name and an image loaded
 * through the shared ImageLoader. Cells are recycled through a ViewHolder kept in the view tag. A
 * click stores the tapped brand in the Controller singleton, switches the parent tab to page 1 and
 * then sends a broadcast, so the page shown next can read the stored brand.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.automagazine.GroupCarBrandActivity;
import com.welvador.automagazine.R;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.CarModelEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CarBandGVAdapter extends BaseAdapter {
	
	private List<CarModelEntity> mEntities;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public CarBandGVAdapter(Context context, List<CarModelEntity> entities) {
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
			holder = new ViewHolder();
			
			// Inflated without a parent; the holder is attached as the tag so a recycled view
			// skips the findViewById lookups.
			convertView = mInflater.inflate(R.layout.car_brand_gvitem, null);
			holder.image = (ImageView)convertView.findViewById(R.id.carmodellist_gvitem_image);
			holder.name = (TextView)convertView.findViewById(R.id.carmodellist_gvitem_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		CarModelEntity item = mEntities.get(position);
		holder.name.setText(item.getBrandName());
		ImageLoader.getInstance().displayImage(item.getImg(), holder.image, Controller.getInstance().getImageOptions());
		// The position is stored on the image because the click listener reads it back at click
		// time; rewriting it on every bind keeps a recycled cell pointing at its current row.
		holder.image.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView)v.findViewById(R.id.carmodellist_gvitem_image);
				int index = Integer.valueOf(iv.getTag().toString());
				CarModelEntity entity = mEntities.get(index);
				Controller.getInstance().setEntityBrand(entity);
				
				((GroupCarBrandActivity)mContext).mTabParent.showPageByIndex(1);
				Intent intent = new Intent();
				intent.setAction("com.welvador.haochehui.car_serieslist");
				mContext.sendBroadcast(intent);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView image;
		TextView name;
	}

}
