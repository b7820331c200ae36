/*
 * Hosts the news list and news detail pages inside one container view. showPageByIndex starts the
 * page via the local activity manager under the id "news_activity" plus the index. It then
 * replaces the container's content with that page's window view and applies a 500 ms alpha
 * animation. The index must be 0 or 1.
 */
package com.welvador.automagazine;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welvador.automagazine.utils.AnimUtils;

public class TabNewsActivity extends ActivityGroup {


	private static final Class<?>[] NEWSACTIVITY_CLASS = new Class[]{
		GroupNewsListActivity.class, 
		GroupNewsDetailActivity.class
	};
	
	private LinearLayout mContainLayout;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		buildComponents();
	}
	
	private void buildComponents(){
		mContainLayout = (LinearLayout) findViewById(R.id.news_layout_contain);
		showPageByIndex(0);
	}
	
	public void showPageByIndex(int index){
		Intent newsIntent = new Intent(this,NEWSACTIVITY_CLASS[index]);
		// SINGLE_TOP with a fixed id per index makes repeated calls target the same child
		// activity.
		newsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		View mView = getLocalActivityManager().startActivity("news_activity" + index,newsIntent).getDecorView();
		mView.setAnimation(AnimUtils.setAlphaAnim(0.5f, 1f, 500));
		// Clearing the container leaves exactly one page shown.
		mContainLayout.removeAllViews();
		mContainLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
