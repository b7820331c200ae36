/*
 * Shows brands grouped by initial letter: each row is one inner list, rendered as a letter heading
 * above a GridView fed by its own BrandGridAdapter. Tapping a brand in a row's grid starts
 * BrandCarsActivity with that brand's name and id as extras. Rows are built once per position and
 * cached, so each group's grid and adapter are created only once.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welvador.automagazine.BrandCarsActivity;
import com.welvador.automagazine.R;
import com.welvador.automagazine.entity.Brand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrandListAdapter extends BaseAdapter{

	/**
	 * The outer index is the row; each inner list is one group and must be non-empty, because the
	 * heading reads its first element.
	 */
	private ArrayList<ArrayList<Brand>> list;
	
	private LayoutInflater inflater;
	
	private Context mContext;
	
	private Map<Integer,View> viewMap = new HashMap<Integer,View>();
	
	View rowView; 
	
	public BrandListAdapter(Context mContext,ArrayList<ArrayList<Brand>> list){
		this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = mContext;
		this.list = list;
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
			rowView = inflater.inflate(R.layout.brand_list_item, null);
			//取出控件
			holder.gridView = (GridView)rowView.findViewById(R.id.brand_gridView);
			holder.tv_alpha = (TextView)rowView.findViewById(R.id.alpha);
			//构造适配器
			BrandGridAdapter adapter = new BrandGridAdapter(mContext, list.get(position));
			//设置适配器
			holder.gridView.setAdapter(adapter);
			
			//设置内容
			holder.tv_alpha.setText(list.get(position).get(0).getPy1().toUpperCase());
			
			// Captured for the click listener, which needs the row, while its own index argument
			// gives the cell within that row's grid.
			final int pos = position;
			
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index,
						long id) {
					Intent intent = new Intent();
					intent.setClass(mContext, BrandCarsActivity.class);
					// index is the tapped cell's position in this row's grid, which matches the
					// brand's position in list.get(pos).
					intent.putExtra("brandname", list.get(pos).get(index).getBrandName());
					intent.putExtra("brandid", list.get(pos).get(index).getBrandID());
					mContext.startActivity(intent);
				}
			});
			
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
		GridView gridView;
		TextView tv_alpha;
	}
}
