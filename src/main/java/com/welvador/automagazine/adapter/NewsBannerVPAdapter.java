/*
 * Fills the news list's banner ViewPager with one page per NewsEntity, each showing the title and
 * a network picture. Tapping a picture does not start an activity. It stores the entity in
 * Controller, switches the hosting GroupNewsListActivity's tab parent to page 1, and sends a
 * "newsdetail" broadcast with no extras. The page's position travels as the image view's tag and
 * is resolved against mEntities at click time.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvador.automagazine.GroupNewsListActivity;
import com.welvador.automagazine.R;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表横幅的ViewPager适配器
 */
public class NewsBannerVPAdapter extends PagerAdapter{
	private Context mContext;
	/**
	 * The constructor swaps in the caller's list, so this empty list never gets used.
	 */
	private List<NewsEntity> mEntities = new ArrayList<NewsEntity>();
	private LayoutInflater mInflater;

	public NewsBannerVPAdapter(Context context, List<NewsEntity> entities) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mEntities = entities;
	}

	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// A view belongs to a page when it is the object returned from instantiateItem.
		return arg0.equals(arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Built fresh for each instantiation; nothing is recycled between pages.
		View view = mInflater.inflate(R.layout.news_list_vpitem, null);
		final NewsEntity entity = mEntities.get(position);
		
		((TextView)view.findViewById(R.id.newslist_vpitem_des)).setText(entity.getTitle());
		
		if (entity.getImage() != null) {// load netimage
		ImageLoader.getInstance().displayImage(
				entity.getPic(), ((ImageView)view.findViewById(R.id.newslist_vpitem_image)),
				Controller.getInstance().getImageOptions());
		}

		((ImageView)view.findViewById(R.id.newslist_vpitem_image)).setTag(position);
		((ImageView)view.findViewById(R.id.newslist_vpitem_image)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads back the position set as the tag, so the entity is looked up in the
				// current list at click time.
				int index = Integer.valueOf(v.getTag().toString());
				NewsEntity detailEntity = mEntities.get(index);
				// The entity goes into Controller first, so it is already in place when page 1 of
				// the tab parent is shown and the "newsdetail" broadcast goes out. mContext must
				// be a GroupNewsListActivity for the cast.
				Controller.getInstance().setEntityNews(detailEntity);
				((GroupNewsListActivity)mContext).mTabParent.showPageByIndex(1);
				
				// The broadcast carries no data; the receiver gets the entity from Controller.
				Intent intent = new Intent();
				intent.setAction("com.welvador.haochehui.newsdetail");
				mContext.sendBroadcast(intent);
			}
		});
		
		((ViewPager) container).addView(view, 0);
		// Inserted at child index 0; the pager tracks pages by the returned object, not by child
		// order.
		return view;
	}
}
