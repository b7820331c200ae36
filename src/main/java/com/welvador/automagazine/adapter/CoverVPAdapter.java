/*
 * Builds one ViewPager page per NewsEntity for the cover screen, showing title, the first 16
 * characters of the publish date, description, comment count and a network image. Each page's
 * position is stored as a view tag, and every click handler reads it back to index into mEntities,
 * so the list must keep the same order while pages are alive. The image, comment and share
 * handlers hand data to other screens through the Controller singleton before starting an activity
 * or showing a dialog. The share handler needs mContext to be a CoverActivity. The four category
 * buttons are tagged 0 to 3 and all route through onClick, which switches the main tab.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvador.automagazine.CoverActivity;
import com.welvador.automagazine.CoverCommentActivity;
import com.welvador.automagazine.CoverNewsDetailActivity;
import com.welvador.automagazine.MainTabActivity;
import com.welvador.automagazine.R;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.entity.ShareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面页面的ViewPager适配器
 */
public class CoverVPAdapter extends PagerAdapter implements View.OnClickListener {
	private Context mContext;
	/**
	 * The constructor replaces this empty list with the caller's list reference, so later changes
	 * by the caller show through getCount; a null list would fail at size().
	 */
	private List<NewsEntity> mEntities = new ArrayList<NewsEntity>();
	private LayoutInflater mInflater;

	public CoverVPAdapter(Context context, List<NewsEntity> entities) {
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
		// Each page's key object is the inflated view itself, as returned by instantiateItem.
		return arg0.equals(arg1);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.cover_vpitem, null);
		// getPubDate must be at least 16 characters long, or the substring(0, 16) below throws; a
		// 19-character timestamp keeps its first 16 characters.
		final NewsEntity entity = mEntities.get(position);
		
		((TextView)view.findViewById(R.id.cover_vpitem_title)).setText(entity.getTitle());
		((TextView)view.findViewById(R.id.cover_vpitem_pubdate)).setText(entity.getPubDate().substring(0, 16));
		((TextView)view.findViewById(R.id.cover_vpitem_des)).setText(entity.getDescription());
		((TextView)view.findViewById(R.id.cover_vpitem_comment_num)).setText(String.valueOf(entity.getComment_count()));
		
		// With no image URL, the ImageView keeps whatever its layout sets.
		if (entity.getImage() != null) {// load netimage
		ImageLoader.getInstance().displayImage(
				entity.getImage(), ((ImageView)view.findViewById(R.id.cover_vpitem_image)),
				Controller.getInstance().getImageOptions());
		}
		
		((Button)view.findViewById(R.id.cover_vpitem_btn_news)).setOnClickListener(this);
		((Button)view.findViewById(R.id.cover_vpitem_btn_driving)).setOnClickListener(this);
		((Button)view.findViewById(R.id.cover_vpitem_btn_story)).setOnClickListener(this);
		((Button)view.findViewById(R.id.cover_vpitem_btn_carmodel)).setOnClickListener(this);
		((Button)view.findViewById(R.id.cover_vpitem_btn_news)).setTag(0);
		((Button)view.findViewById(R.id.cover_vpitem_btn_driving)).setTag(1);
		((Button)view.findViewById(R.id.cover_vpitem_btn_story)).setTag(2);
		((Button)view.findViewById(R.id.cover_vpitem_btn_carmodel)).setTag(3);
		
		((ImageView)view.findViewById(R.id.cover_vpitem_image)).setTag(position);
		((ImageView)view.findViewById(R.id.cover_vpitem_image)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds the Integer position set on this view, read back through toString.
				int index = Integer.valueOf(v.getTag().toString());
				NewsEntity detailEntity = mEntities.get(index);
				Intent intent = new Intent(mContext, CoverNewsDetailActivity.class);
				// Stored before the activity starts, so the detail screen can read it from
				// Controller.
				Controller.getInstance().setEntityCover(detailEntity);
				mContext.startActivity(intent);
			}
		});
		
		((RelativeLayout)view.findViewById(R.id.cover_vpitem_comment_btn)).setTag(position);
		((RelativeLayout)view.findViewById(R.id.cover_vpitem_comment_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = Integer.valueOf(v.getTag().toString());
				ShareEntity entity = new ShareEntity();
				entity.setLink(mEntities.get(index).getPost_link());
				entity.setImage(mEntities.get(index).getImage());
				// Only the link and image are set here, not the title that the share button adds.
				Controller.getInstance().setEntityShare(entity);
				Intent intent = new Intent(mContext, CoverCommentActivity.class);
				// The comment screen gets the post id as an extra, and the link and image through
				// Controller.
				intent.putExtra("post_id", mEntities.get(index).getPostid());
				mContext.startActivity(intent);
			}
		});
		
		((RelativeLayout)view.findViewById(R.id.cover_vpitem_share_btn)).setTag(position);
		((RelativeLayout)view.findViewById(R.id.cover_vpitem_share_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = Integer.valueOf(v.getTag().toString());
				NewsEntity entity = mEntities.get(index);
				
				ShareEntity shareEntity = new ShareEntity();
				shareEntity.setTitle(entity.getTitle());
				shareEntity.setLink(entity.getPost_link());
				shareEntity.setImage(entity.getImage());
				Controller.getInstance().setEntityShare(shareEntity);
				((CoverActivity)mContext).mShareChoiceDialog.show();
			}
		});
		
		((ViewPager) container).addView(view, 0);
		// Added at index 0 and returned, so isViewFromObject matches the view to this position.
		return view;
	}

	@Override
	public void onClick(View v) {
		// The tags 0 to 3 come from the category buttons; for example, the driving button gives 1.
		int i = Integer.valueOf(v.getTag().toString());
		
		Intent intent = new Intent();
		intent.putExtra("tabindex", i);
		// Listeners for this action get the tab index as a broadcast.
		intent.setAction("com.welvador.haochehui.maintab");
		mContext.sendBroadcast(intent);

		Intent intent2 = new Intent(mContext, MainTabActivity.class);
		// Brings an already running MainTabActivity to the front instead of stacking a new copy,
		// and passes it the same tab index.
		intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent2.putExtra("tabindex", i);
		mContext.startActivity(intent2);
	}
}
