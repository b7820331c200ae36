/*
 * Binds brand groups to list rows. Each map supplies a "brandclass" label and an "entities" list
 * of CarModelEntity. Each row holds a non-scrolling grid whose adapter is rebuilt on every bind,
 * and rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvador.automagazine.R;
import com.welvador.automagazine.components.NoScrollGridView;
import com.welvador.automagazine.entity.CarModelEntity;

import java.util.List;
import java.util.Map;

/**
 * Car brands grouped by letter: one row per letter ("brandclass"), holding a grid of that
 * letter's brands ("entities").
 */
public class CarBandLVAdapter extends BaseAdapter {

	/**
	 * Each map must hold "brandclass", shown through toString so a missing key throws, and
	 * "entities" as a List<CarModelEntity>.
	 */
	private List<Map<String, Object>> mEntities;
	private LayoutInflater mInflater;
	private Context mContext;

	public CarBandLVAdapter(Context context, List<Map<String, Object>> entities) {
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

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row layout is inflated only when no recycled view is offered; otherwise the cached
		// holder is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.car_brand_lvitem, null);

			holder = new ViewHolder();
			holder.brandclass = (TextView) convertView.findViewById(R.id.carmodellist_lvitem_brandclass);
			holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.carmodellist_lvitem_gridview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> item = mEntities.get(position);
		holder.brandclass.setText(item.get("brandclass").toString());
		// The grid adapter gets this adapter's context, the GroupCarBrandActivity its clicks
		// need.
		holder.gridview.setAdapter(new CarBandGVAdapter(mContext,
				(List<CarModelEntity>) item.get("entities")));
		return convertView;
	}

	/**
	 * Caches the label and grid so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView brandclass;
		NoScrollGridView gridview;
	}
}
