/*
 * Feeds a list of dealers, each row showing the company name, a formatted basic price, the address
 * and the phone, plus a contact icon that opens the dialer. Rows are recycled through a ViewHolder
 * in the view tag, and backgrounds alternate between two selectors by position as in the model
 * list.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.automagazine.R;
import com.welvador.automagazine.entity.SalerEntity;

import java.util.List;

public class CarSeriesSalerLVAdapter extends BaseAdapter {
	
	private List<SalerEntity> mEntities;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public CarSeriesSalerLVAdapter(Context context, List<SalerEntity> entities) {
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
			convertView = mInflater.inflate(R.layout.itemview_salerlist_item, null);
			
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.itemview_saler_name);
			holder.price = (TextView)convertView.findViewById(R.id.itemview_saler_price);
			holder.address = (TextView)convertView.findViewById(R.id.itemview_saler_address);
			holder.telphone = (TextView)convertView.findViewById(R.id.itemview_saler_telphone);
			holder.contact = (ImageView)convertView.findViewById(R.id.itemview_saler_contact);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		SalerEntity item = mEntities.get(position);
		holder.name.setText(item.getFullcompanyname());
		// The price is formatted from a string resource and prefixed with a tab character to
		// indent it.
		holder.price.setText("\t" + String.format(mContext.getString(R.string.carseries_str_saler_price_help), item.getBasic_price()));
		holder.address.setText(item.getAddress());
		holder.telphone.setText(item.getTelphone());
		// The number rides on the icon's tag so the listener reads the current row's number at
		// click time; it is rewritten on every bind, so a recycled row dials its new dealer.
		holder.contact.setTag(item.getTelphone());
		holder.contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String telPhone = v.getTag().toString();
				// A number that is blank after trimming, such as two spaces, does nothing;
				// otherwise ACTION_DIAL opens the dialer filled with the number and leaves placing
				// the call to the user.
				if (telPhone.trim().length() > 0) {
					Uri uri = Uri.parse("tel:" + telPhone);
	                Intent it = new Intent(Intent.ACTION_DIAL, uri);
	                mContext.startActivity(it);
				}
			}
		});
		// Position 0 gives selector0 and position 1 gives selector1, alternating down the list.
		convertView.setBackgroundResource((position + 1) % 2 != 0 ? 
				R.drawable.itemview_saleritem_selector0 : R.drawable.itemview_saleritem_selector1);
		return convertView;
	}
	
	class ViewHolder {
		private TextView name;
		private TextView price;
		private TextView address;
		private TextView telphone;
		private ImageView contact;
	}
}
