/*
 * Extends TabHost so that changing tabs slides the old tab's view out and the new one in, with the
 * direction chosen from the old and new index. addTab counts tabs, which lets setCurrentTab treat
 * a jump from the last tab to the first as a forward step and from the first to the last as a
 * backward step. The constructor loads four default slide animations, setTabAnimation replaces
 * them, and setOpenAnimation turns the effect on or off.
 */
package com.welvador.automagazine.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.welvador.automagazine.R;

public class AnimationTabHost extends TabHost{
	
	/**
	 * Counts only tabs added through this class's addTab; setCurrentTab relies on it to spot the
	 * wrap-around between the first and last tab.
	 */
	private int mTabCount;
	
	private Animation mSlideLeftIn;
	private Animation mSlideLeftOut;
	private Animation mSlideRightIn;
	private Animation mSlideRightOut;
	private boolean mIsAnim;
	
	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        mSlideLeftIn  = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
        mSlideLeftOut = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
        mSlideRightIn = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
        mSlideRightOut = AnimationUtils.loadAnimation(context, R.anim.out_to_right);
        
        mIsAnim = true;
	}
	
	public void setOpenAnimation(boolean isAnim){
		mIsAnim = isAnim;
	}
	
	/**
	 * Replaces all four animations only when exactly four IDs are given, in the order left-in,
	 * left-out, right-in, right-out; any other length keeps the current ones and returns false.
	 */
	public boolean setTabAnimation(int[] animationResIDs){
		boolean result = false;
		if(4 == animationResIDs.length){
			mSlideLeftIn	= AnimationUtils.loadAnimation(getContext(), animationResIDs[0]);
	        mSlideLeftOut	= AnimationUtils.loadAnimation(getContext(), animationResIDs[1]);
	        mSlideRightIn	= AnimationUtils.loadAnimation(getContext(), animationResIDs[2]);
	        mSlideRightOut	= AnimationUtils.loadAnimation(getContext(), animationResIDs[3]);
	        
	        result = true;
		}
		
		return result;
	}
	
	public int getTabCount(){
		return mTabCount;
	}
	
	public void addTab(TabHost.TabSpec tabSpec){
		mTabCount++;
		
		super.addTab(tabSpec);
	}
	
	public void setCurrentTab(int index) {
		int mCurrentTabID = getCurrentTab();
		
		if(null != getCurrentView() && mIsAnim){
			// With four tabs, going from 3 to 0 plays the left slide like a forward step, and
			// going from 0 to 3 plays the right slide like a backward step; selecting the current
			// index again starts no animation.
			if (mCurrentTabID == mTabCount - 1 && index == 0) {
				getCurrentView().startAnimation(mSlideLeftOut);
	        } else if (mCurrentTabID == 0 && index == mTabCount - 1) {
	        	getCurrentView().startAnimation(mSlideRightOut);
	        } else if (index > mCurrentTabID) {
	        	getCurrentView().startAnimation(mSlideLeftOut);
	        } else if (index < mCurrentTabID) {
	        	getCurrentView().startAnimation(mSlideRightOut);
	        } 
		}
		
		// The switch sits between the two blocks, so getCurrentView returns the outgoing view
		// above it and the incoming view below it.
		super.setCurrentTab(index);
		
		if(mIsAnim){
			if (mCurrentTabID == mTabCount - 1 && index == 0) {
				getCurrentView().startAnimation(mSlideLeftIn);
	        } else if (mCurrentTabID == 0 && index == mTabCount - 1) {
	        	getCurrentView().startAnimation(mSlideRightIn);
	        } else if (index > mCurrentTabID) {
	        	getCurrentView().startAnimation(mSlideLeftIn);
	        } else if (index < mCurrentTabID) {
	        	getCurrentView().startAnimation(mSlideRightIn);
	        } 
		}
	}
}
