/*
 * Backs a ListView of news rows, using the ViewHolder pattern so recycled rows skip findViewById.
 * Each row shows title, description, a picture and a comment count badge that is hidden when the
 * count is zero. Rows are rebound on every getView call, and their comment and share listeners
 * read the row's position from a view tag. Comment opens CoverCommentActivity with the post id.
 * Share stores a ShareEntity in Controller and shows the dialog of the hosting
 * GroupNewsListActivity, so mContext must be that activity.
 */
package com.welvador.automagazine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvador.automagazine.CoverCommentActivity;
import com.welvador.automagazine.GroupNewsListActivity;
import com.welvador.automagazine.R;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.entity.NewsEntity;
import com.welvador.automagazine.entity.ShareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsListLVAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference and not copied, so the count follows the caller's list.
	 */
	private List<NewsEntity> mEntities;
	private LayoutInflater mInflater;

	public NewsListLVAdapter(Context context, List<NewsEntity> entities) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mEntities = entities;
	}

	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so ListView.getItemAtPosition yields null; rows are
		// reached only through mEntities.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so click callbacks cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a new row; otherwise the holder is taken from the recycled
		// row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.news_list_lvitem, null);
			holder.title = (TextView) convertView.findViewById(R.id.newslist_lvitem_title);
			holder.des = (TextView) convertView.findViewById(R.id.newslist_lvitem_des);
			holder.pic = (ImageView) convertView.findViewById(R.id.newslist_lvitem_pic);
			holder.share = (LinearLayout) convertView.findViewById(R.id.newslist_lvitem_share);
			holder.comment = (LinearLayout) convertView.findViewById(R.id.newslist_lvitem_comment);
			holder.comment_numBg = (ImageView) convertView.findViewById(R.id.newslist_lvitem_comment_numbg);
			holder.comment_num = (TextView) convertView.findViewById(R.id.newslist_lvitem_comment_num);
			// The holder rides on the row view so the else branch can reuse its looked-up
			// children.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewsEntity entity = mEntities.get(position);
		holder.title.setText(entity.getTitle());
		holder.des.setText(entity.getDescription());
		ImageLoader.getInstance().displayImage(entity.getPic(), holder.pic, Controller.getInstance().getImageOptions());
		holder.comment_num.setText(String.valueOf(entity.getComment_count()));
		// The number and its background show only when the count is positive; for example, 0 hides
		// both and 3 shows both.
		holder.comment_num.setVisibility(entity.getComment_count() > 0 ? View.VISIBLE : View.GONE);
		holder.comment_numBg.setVisibility(entity.getComment_count() > 0 ? View.VISIBLE : View.GONE);

		// The tag is rewritten on every bind because a recycled row may have held another
		// position, and the listener reads the tag at click time.
		holder.comment.setTag(position);
		holder.comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = Integer.valueOf(v.getTag().toString());
				ShareEntity entity = new ShareEntity();
				entity.setLink(mEntities.get(index).getPost_link());
				// The list rows share getPic as the image, where the cover pages use getImage.
				entity.setImage(mEntities.get(index).getPic());
				Controller.getInstance().setEntityShare(entity);
				Intent intent = new Intent(mContext, CoverCommentActivity.class);
				intent.putExtra("post_id", mEntities.get(index).getPostid());
				mContext.startActivity(intent);
			}
		});

		holder.share.setTag(position);
		holder.share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = Integer.valueOf(v.getTag().toString());
				// Looked up at click time from the tag, so it matches the row's current position.
				NewsEntity entity = mEntities.get(index);

				ShareEntity shareEntity = new ShareEntity();
				shareEntity.setTitle(entity.getTitle());
				shareEntity.setLink(entity.getPost_link());
				shareEntity.setImage(entity.getPic());
				Controller.getInstance().setEntityShare(shareEntity);
				((GroupNewsListActivity) mContext).mShareChoiceDialog.show();
			}
		});

		return convertView;
	}

	/**
	 * Keeps the child views of one row so that rebinding a recycled row needs no lookups.
	 */
	class ViewHolder {
		TextView title;
		TextView des;
		LinearLayout share;
		LinearLayout comment;
		ImageView pic;
		ImageView comment_numBg;
		TextView comment_num;
	}

}
