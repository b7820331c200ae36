/*
 * Builds a sectioned parameter table. Each map gives a "bartitle" header and parallel "keys" and
 * "values" string arrays, and each section row embeds a non-scrolling list whose ParamAdapter
 * pairs key i with value i. The inner adapter shares the outer inflater, and both levels reuse
 * recycled views through holders stored as tags.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvador.automagazine.R;
import com.welvador.automagazine.components.NoScrollListView;

import java.util.List;
import java.util.Map;

/**
 * Car parameter table: one section per map, its "bartitle" over rows of "keys"[i] and
 * "values"[i].
 */
public class CarDetailLVAdapter extends BaseAdapter {

	/**
	 * Each map must hold "bartitle" and two String[] under "keys" and "values"; any other type
	 * there throws ClassCastException when the section is bound.
	 */
	private List<Map<String, Object>> mEntities;
	private LayoutInflater mInflater;
	private Context mContext;

	public CarDetailLVAdapter(Context context, List<Map<String, Object>> entities) {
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
			convertView = mInflater.inflate(R.layout.car_detail_lvitem, null);

			holder = new ViewHolder();
			holder.bartitle = (TextView) convertView.findViewById(R.id.cardetail_lvitem_bartitle);
			holder.listview = (NoScrollListView) convertView.findViewById(R.id.cardetail_lvitem_listview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> item = mEntities.get(position);
		holder.bartitle.setText(item.get("bartitle").toString());
		// A new ParamAdapter is made on each bind, since a recycled section view may have shown
		// another map.
		holder.listview.setAdapter(new ParamAdapter((String[]) item.get("keys"),
				(String[]) item.get("values")));
		return convertView;
	}

	class ViewHolder {
		TextView bartitle;
		NoScrollListView listview;
	}

	/**
	 * Rows of one section: key and value side by side, backgrounds alternating.
	 */
	private class ParamAdapter extends BaseAdapter {
		private String[] mKeys;
		private String[] mValues;

		/**
		 * The arrays are stored as passed. The keys length sets the row count, so values must be
		 * at least as long: keys of length 3 with values of length 2 throws
		 * ArrayIndexOutOfBoundsException at row 2.
		 */
		public ParamAdapter(String[] keys, String[] values) {
			mKeys = keys;
			mValues = values;
		}

		@Override
		public int getCount() {
			return mKeys.length;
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
			ParamHolder holder;
			if (convertView == null) {
				// This uses the outer class's mInflater, which is why ParamAdapter is an inner,
				// non-static class.
				convertView = mInflater.inflate(R.layout.car_detail_lvitem_lvitem, null);

				holder = new ParamHolder();
				holder.layout = convertView.findViewById(R.id.cardetail_lvitem_lvitem_layout);
				holder.key = (TextView) convertView.findViewById(R.id.cardetail_lvitem_lvitem_key);
				holder.value = (TextView) convertView.findViewById(R.id.cardetail_lvitem_lvitem_value);
				convertView.setTag(holder);
			} else {
				holder = (ParamHolder) convertView.getTag();
			}

			holder.key.setText(mKeys[position]);
			holder.value.setText(mValues[position]);
			// Even rows (0, 2, ...) use selector0, odd rows selector1.
			holder.layout.setBackgroundResource(position % 2 == 0
					? R.drawable.itemview_paramitem_selector0 : R.drawable.itemview_paramitem_selector1);
			return convertView;
		}
	}

	/**
	 * Holds the row root, whose background alternates, plus the key and value views.
	 */
	class ParamHolder {
		View layout;
		TextView key;
		TextView value;
	}
}
