/*
 * Lists stories, each row showing the item's first image, its title, its description and a page
 * indicator. Rows are recycled through convertView with a ViewHolder. Every call rebinds the text,
 * image tag, indicator and click listeners so a reused row matches its new position. The image and
 * the detail button both open DetailActivity with the same five extras taken from the story at
 * that position. AsyncViewTask is started on each call under the Wi-Fi rule read once in the
 * constructor.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.automagazine.DetailActivity;
import com.welvador.automagazine.R;
import com.welvador.automagazine.entity.MainPageImg;
import com.welvador.automagazine.entity.MainPageItem;
import com.welvador.automagazine.util.AsyncViewTask;
import com.welvador.automagazine.util.PagerControl;

import java.util.ArrayList;

public class StoriesAdapter extends BaseAdapter {
	boolean isWifiDownload = false,isWifiConnected = false;
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<MainPageItem> list;
    private SharedPreferences sp;
    ConnectivityManager cm;
	public StoriesAdapter(Context c, ArrayList<MainPageItem> list) {
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
		this.list = list;
	    sp = c.getSharedPreferences("Prefs",Context.MODE_PRIVATE);
	    isWifiDownload = sp.getBoolean("wifi", false);
	    cm = (ConnectivityManager) c
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        isWifiConnected = (wifiInfo != null && wifiInfo.getState() ==
                NetworkInfo.State.CONNECTED);
	}

	class ViewHolder {
		TextView textViewTitle;
		TextView textViewDescr;
		ImageButton detail_btn;
		PagerControl pager;
		ImageView stroy_pic;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The click listeners below read this copy to pick the story they open.
		int index = position;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.story_item, null);
			holder.stroy_pic = (ImageView) convertView
					.findViewById(R.id.story_item_imageview);
			holder.textViewTitle = (TextView) convertView
					.findViewById(R.id.story_item_textview_title);
			holder.textViewDescr = (TextView) convertView
					.findViewById(R.id.story_item_textview_descr);
			holder.detail_btn = (ImageButton) convertView
					.findViewById(R.id.story_item_ibtn_detail);
			holder.pager = (PagerControl) convertView
					.findViewById(R.id.story_item_pager);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first entry of the item's image list is used, so each item needs at least one
		// image or get(0) throws.
		holder.stroy_pic.setTag(((MainPageImg) this.list.get(position).getListSimgs().get(0))
				.getSrc());
		holder.textViewTitle.setText(this.list.get(position).getTitle());
		holder.textViewDescr.setText(this.list.get(position).getDescr());
		// The indicator shows one page per story and marks this row's position. For example, row 2
		// of 5 stories gives a page count of 5 and an index of 2. The radius is fixed at 5.
		holder.pager.setPageCount(this.list.size());
		holder.pager.setPageIndex(position);
		holder.pager.setRadius(5);

		{
			// With the preference on and no Wi-Fi at construction, no task starts. A recycled row
			// then keeps whatever picture it held, although its tag now names the new story's
			// image.
			if(isWifiDownload){
				if(isWifiConnected){
					new AsyncViewTask(mContext).execute(holder.stroy_pic);
				}
			}else{
				new AsyncViewTask(mContext).execute(holder.stroy_pic);
			}
			// Listeners are replaced on every call, so a recycled row opens its current story. The
			// extras are title, pubdate, link, commcount and postid.
			holder.detail_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							DetailActivity.class);
					intent.putExtra("title", list.get(index)
							.getTitle());
					intent.putExtra("pubdate", list.get(index)
							.getPubdate());
					intent.putExtra("link", list.get(index)
							.getLink());
					intent.putExtra("commcount", list.get(index)
							.getCommcount());
					intent.putExtra("postid", list.get(index)
							.getPostid());
					mContext.startActivity(intent);
				}
			});
			// The picture does the same as the detail button, giving two tap targets for one
			// story.
			holder.stroy_pic.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							DetailActivity.class);
					intent.putExtra("title", list.get(index)
							.getTitle());
					intent.putExtra("pubdate", list.get(index)
							.getPubdate());
					intent.putExtra("link", list.get(index)
							.getLink());
					intent.putExtra("commcount", list.get(index)
							.getCommcount());
					intent.putExtra("postid", list.get(index)
							.getPostid());
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
