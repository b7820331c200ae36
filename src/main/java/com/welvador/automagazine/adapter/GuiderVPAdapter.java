/*
 * Pages through a fixed array of drawable resource ids, with one full-screen image per page. Only
 * the last page shows its button. Tapping it writes false to "spf_app_show_guidepage" in the app's
 * shared preferences and finishes the hosting activity, so mContext must be an Activity. No page
 * state is saved or restored.
 */
package com.welvador.automagazine.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvador.automagazine.R;
import com.welvador.automagazine.controller.Controller;

public class GuiderVPAdapter extends PagerAdapter {
	private Context mContext;
	private int[] mResourceIds;
	private LayoutInflater mInflater;

	public GuiderVPAdapter(Context context, int resourceIds[]) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mResourceIds = resourceIds;
	}

	@Override
	public int getCount() {
		return mResourceIds.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0.equals(arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflates with the container for layout params but without attaching, since addView below
		// attaches it.
		View v = mInflater.inflate(R.layout.guider_layout_item, container, false);
		ImageView ii = (ImageView) v.findViewById(R.id.guider_layout_item_img);
		ii.setImageResource(mResourceIds[position]);
		// The button shows only on the last page; with 3 ids, that is position 2.
		if (position == (mResourceIds.length - 1)) {
			ImageView ib = (ImageView) v.findViewById(R.id.guider_layout_item_btn);
			ib.setVisibility(View.VISIBLE);
			ib.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// update flag
					Controller.getInstance().getAppSPF().edit().putBoolean("spf_app_show_guidepage", false).commit();
					((Activity) mContext).finish();
					// Only asks the VM for a collection once the image pages are released; it does
					// not force one.
					System.gc();
				}
			});
		}

		((ViewPager) container).addView(v, 0);
		return v;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// Returns null, so the pager keeps no adapter state across recreation.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}
}
