/*
 * Supplies one ViewPager page per story NewsEntity, with title, description and an optional
 * network image. Each page has a detail icon and a share icon, both tagged with the page position.
 * The detail icon stores the entity in Controller, shows page 1 of the hosting
 * GroupStoryListActivity's tab parent, and sends a "storydetail" broadcast. The share icon stores
 * a ShareEntity and shows that activity's share dialog. Both casts require mContext to be a
 * GroupStoryListActivity.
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

import com.welvador.automagazine.GroupStoryListActivity;
import com.welvador.automagazine.R;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.entity.ShareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事列表的ViewPager适配器
 */
public class StoryListVPAdapter extends PagerAdapter{
	private Context mContext;
	/**
	 * Replaced in the constructor by the caller's list reference; the empty list is never read.
	 */
	private List<NewsEntity> mEntities = new ArrayList<NewsEntity>();
	private LayoutInflater mInflater;

	public StoryListVPAdapter(Context context, List<NewsEntity> entities) {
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
		return arg0.equals(arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.story_list_vpitem, null);
		final NewsEntity entity = mEntities.get(position);
		
		((TextView)view.findViewById(R.id.storylist_vpitem_title)).setText(entity.getTitle());
		((TextView)view.findViewById(R.id.storylist_vpitem_des)).setText(entity.getDescription());
		
		// Skips the image load when there is no URL, leaving the layout's default image.
		if (entity.getImage() != null) {// load netimage
		ImageLoader.getInstance().displayImage(
				entity.getImage(), ((ImageView)view.findViewById(R.id.storylist_vpitem_pic)),
				Controller.getInstance().getImageOptions());
		}
		
		((ImageView)view.findViewById(R.id.storylist_vpitem_detail)).setTag(position);
		((ImageView)view.findViewById(R.id.storylist_vpitem_detail)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position tag set above maps back into mEntities at click time.
				int index = Integer.valueOf(v.getTag().toString());
				NewsEntity detailEntity = mEntities.get(index);
				// Stored before the page switch and broadcast, so whichever reads it first already
				// sees this story.
				Controller.getInstance().setEntityStory(detailEntity);
				((GroupStoryListActivity)mContext).mTabParent.showPageByIndex(1);
				
				// The broadcast has no extras; the story detail comes only from Controller.
				Intent intent = new Intent();
				intent.setAction("com.welvador.haochehui.storydetail");
				mContext.sendBroadcast(intent);
			}
		});

		((ImageView)view.findViewById(R.id.storylist_vpitem_share)).setTag(position);
		((ImageView)view.findViewById(R.id.storylist_vpitem_share)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same position tag as the detail icon, set on the share icon.
				int index = Integer.valueOf(v.getTag().toString());
				NewsEntity entity = mEntities.get(index);

				ShareEntity shareEntity = new ShareEntity();
				shareEntity.setTitle(entity.getTitle());
				shareEntity.setLink(entity.getPost_link());
				shareEntity.setImage(entity.getImage());
				// Title, link and image are set before the dialog opens, so the dialog can read
				// them from Controller.
				Controller.getInstance().setEntityShare(shareEntity);
				((GroupStoryListActivity)mContext).mShareChoiceDialog.show();
			}
		});
		((ViewPager) container).addView(view, 0);
		// Returns the view added at index 0, which isViewFromObject then matches by equality.
		return view;
	}

}
