/*
 * Hosts one of two child activities inside this tab's container and shows the list page first.
 * showPageByIndex starts the chosen child through the LocalActivityManager, fades its window in
 * and makes it the container's only view.
 */
package com.welvador.automagazine;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.welvador.automagazine.utils.AnimUtils;

public class TabStoryActivity extends ActivityGroup {

	/**
	 * Index 0 is the list page and index 1 the detail page; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final Class<?>[] STORYACTIVITY_CLASS = {GroupStoryListActivity.class, GroupStoryDetailActivity.class};
	
	private LinearLayout mContainLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_layout);
        
		buildComponents();
	}
	
	private void buildComponents() {
		mContainLayout = (LinearLayout)findViewById(R.id.story_layout_contain);
		
		showPageByIndex(0);
	}
	
	public void showPageByIndex(int index) {
		Intent intent = new Intent(this, STORYACTIVITY_CLASS[index]);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// The id is fixed per index, so with FLAG_ACTIVITY_SINGLE_TOP a running child for that
		// page can be reused.
		View mView = getLocalActivityManager().startActivity("story_activity" + index, intent).getDecorView();
    	mView.setAnimation(AnimUtils.setAlphaAnim(0.5f, 1.0f, 500));
		
		mContainLayout.removeAllViews();
		mContainLayout.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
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
