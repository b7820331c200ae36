/*
 * Shows four tabs (news, driving, story, car models), each backed by its own activity. The tab
 * shown first comes from the launching intent's "tabindex" extra, with 0 as the default. While
 * registered, a broadcast with action RECEIVE_NOTIFY_MAINTAB and a "tabindex" extra switches the
 * current tab. Back is redirected to CoverActivity instead of leaving this screen.
 */
package com.welvador.automagazine;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvador.automagazine.components.AnimationTabHost;
import com.welvador.automagazine.controller.Controller;

public class MainTabActivity extends TabActivity implements TabHost.OnTabChangeListener {

	private AnimationTabHost mTabHost = null;
	private int mTabIndex = 0;
	/**
	 * Broadcast action that selects a tab; the index travels in the "tabindex" extra.
	 */
	public static final String RECEIVE_NOTIFY_MAINTAB = "com.welvador.haochehui.maintab";
	private ReceiverMainTabIndex mReceiverMainTabIndex = null;
	/**
	 * Makes sure the receiver is registered once however often onResume runs, and unregistered
	 * only if it was registered.
	 */
	private boolean mReceiverRegistered = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintab_layout);
		mReceiverMainTabIndex = new ReceiverMainTabIndex();
		buildComponents();
		// Registers this instance with Controller.
		Controller.getInstance().setMainTabActivity(this);
	}

	private void buildComponents(){
		mTabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setOnTabChangedListener(this);
		setIndicator(R.drawable.tabselector_news,0,getString(R.string.cover_btnstr_news),new Intent(this, TabNewsActivity.class));
		setIndicator(R.drawable.tabselector_driving,1,getString(R.string.cover_btnstr_driving),new Intent(this, TabDrivingActivity.class));
		setIndicator(R.drawable.tabselector_story,2,getString(R.string.cover_btnstr_story),new Intent(this, TabStoryActivity.class));
		setIndicator(R.drawable.tabselector_carmodel,3,getString(R.string.cover_btnstr_carmodel),new Intent(this, TabCarBrandActivity.class));
		// Tab tags are "0" to "3" in the order added above. An index outside that range is passed
		// straight to setCurrentTab.
		mTabIndex = getIntent().getIntExtra("tabindex", 0);
		mTabHost.setCurrentTab(mTabIndex);
	}
	
	/**
	 * Builds a custom indicator view from maintab_tabitem. The index only becomes the tab's tag,
	 * and the order of calls sets the tab positions.
	 */
	private void setIndicator(int imgRes,int index, String title, Intent intent) {
		View customTab = getLayoutInflater().inflate(R.layout.maintab_tabitem, null);
		ImageView img = (ImageView) customTab.findViewById(R.id.tabImageView);
		TextView text = (TextView) customTab.findViewById(R.id.tabTextView);
		img.setImageResource(imgRes);
		text.setText(title);
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(String.valueOf(index))
				.setIndicator(customTab).setContent(intent);
		mTabHost.addTab(tabSpec);
	}
	
	@Override
	public void onTabChanged(String index) {
	}

	public void showCoverView(){
		Intent intent;
		intent = new Intent(MainTabActivity.this,CoverActivity.class);
		// REORDER_TO_FRONT brings an existing CoverActivity in the task forward instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	boolean flag = false;
    	int kCode = event.getKeyCode();
    	// Only the first back key-down is consumed. The matching key-up and any repeats go to the
    	// default dispatch.
    	if(kCode == KeyEvent.KEYCODE_BACK && 
    			event.getAction() == KeyEvent.ACTION_DOWN
    			&& event.getRepeatCount() == 0){
    		showCoverView();
    		flag = true;
    	} else{
        	flag = super.dispatchKeyEvent(event);
    	}
    	return flag;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
		// Registered here and removed only in onDestroy, so broadcasts still switch tabs while
		// this activity is paused.
		if(!mReceiverRegistered){
			registerReceiver(mReceiverMainTabIndex,new IntentFilter(RECEIVE_NOTIFY_MAINTAB));
			mReceiverRegistered = true;
		}
    }
    
	@Override
	public void onPause() {
		super.onPause();
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
		if(mReceiverRegistered){
			mReceiverRegistered = false;
			unregisterReceiver(mReceiverMainTabIndex);
		}
    }
    
    private class ReceiverMainTabIndex extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if(strAction.equals(RECEIVE_NOTIFY_MAINTAB)){
				// A missing extra selects tab 0.
				int tmpIndex = intent.getIntExtra("tabindex", 0);
				mTabHost.setCurrentTab(tmpIndex);
			}
		}}
    
}
