/*
 * Shows a first-run guide of three poster pages in a view pager, with a row of dots as page
 * markers. A swipe to a page and a tap on a dot both go through setCurDot, where the single
 * disabled dot marks the current page and the dot row hides on the last page. Every touch passes
 * through a gesture detector. On the last page, a mainly horizontal leftward fling longer than a
 * third of the screen width sets a preference flag to false and finishes the activity.
 */
package com.welvador.automagazine;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.welvador.automagazine.adapter.GuiderVPAdapter;
import com.welvador.automagazine.components.CustomViewPager;
import com.welvador.automagazine.controller.Controller;
import com.welvador.automagazine.utils.AnimUtils;

public class GuiderActivity extends Activity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private CustomViewPager mViewPager = null;
	private GuiderVPAdapter mAdapter = null;
	private LinearLayout mPointLayout = null;
	private GestureDetector mGestureDetector = null;
	/**
	 * A third of the screen width in pixels; on a 1080-pixel-wide screen this is 360.
	 */
	private int mFlaggingWidth;
	/**
	 * The dots are the first children of the points layout, which must hold at least one ImageView
	 * per poster.
	 */
	private ImageView[] mPoints;
	/**
	 * Index of the current page and of the one disabled dot.
	 */
	private int mCurrentIndex;
	/**
	 * The number of posters sets the page count, the dot count and the last-page index used by the
	 * fling check.
	 */
	private int[] mResourceIds = { R.drawable.poster_0, R.drawable.poster_1,
			R.drawable.poster_2 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guider_layout);
		buildComponents();
	}

	private void buildComponents() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mFlaggingWidth = dm.widthPixels / 3;
		mGestureDetector = new GestureDetector(new GuidePageTouch());
		mViewPager = (CustomViewPager) findViewById(R.id.guider_layout_viewpager);
		mViewPager.setScrollDurationFactor(2.0);
		mAdapter = new GuiderVPAdapter(this, mResourceIds);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		mPointLayout = (LinearLayout) findViewById(R.id.guider_layout_points);
		mPoints = new ImageView[mResourceIds.length];
		int len = mResourceIds.length;
		for (int i = 0; i < len; i++) {
			mPoints[i] = (ImageView) mPointLayout.getChildAt(i);
			// Enabled means "not current"; the tag stores the dot's page index for onClick.
			mPoints[i].setEnabled(true);
			mPoints[i].setOnClickListener(this);
			mPoints[i].setTag(Integer.valueOf(i));
		}
		mCurrentIndex = 0;
		mPoints[mCurrentIndex].setEnabled(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event)) {
			// The detector reports true only when the fling below finishes the guide; turning that
			// event into a cancel stops the views beneath from also acting on it.
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		setCurDot(index);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		setCurView(position);
		// Selecting the page also reaches setCurDot through onPageSelected; the equality guard
		// there makes whichever call comes second do nothing.
		setCurDot(position);
	}

	private void setCurView(int position) {
		if (position < 0 || position >= mResourceIds.length) {
			return;
		}
		mViewPager.setCurrentItem(position, true);
	}
	private void setCurDot(int positon) {
		// With three posters, only 0 to 2 pass, and reselecting the current page is ignored.
		if (positon < 0 || positon > mResourceIds.length - 1
				|| mCurrentIndex == positon) {
			return;
		}
		// Moves the disabled state from the old current dot to the new one.
		mPoints[positon].setEnabled(false);
		mPoints[mCurrentIndex].setEnabled(true);
		mCurrentIndex = positon;
		// The dot row fades in on every page but the last, and is hidden with a fade-out on the
		// last.
		if (mCurrentIndex != mResourceIds.length - 1) {
			mPointLayout.setVisibility(View.VISIBLE);
			mPointLayout.setAnimation(AnimUtils.setAlphaAnim(0.0f, 1.0f, 600));
		} else {
			mPointLayout.setVisibility(View.GONE);
			mPointLayout.setAnimation(AnimUtils.setAlphaAnim(1.0f, 0.0f, 600));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private class GuidePageTouch extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean res = false;
			// Exiting is only possible from the last poster.
			if (mCurrentIndex == mResourceIds.length - 1) {
				// The move must be more horizontal than vertical and at least mFlaggingWidth long.
				// With 360: starting at x 900 and ending at 500 gives 400, which passes and exits.
				// Starting at 500 and ending at 900 gives -400, which passes this test but fails
				// the leftward test below.
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())
						&& (e1.getX() - e2.getX() <= -mFlaggingWidth || e1
								.getX() - e2.getX() >= mFlaggingWidth)) {
					if (e1.getX() - e2.getX() >= mFlaggingWidth) {
						// commit writes the flag synchronously before finish.
						Controller.getInstance()
								.getAppSPF()
								.edit()
								.putBoolean("spf_app_show_guidepage",
										false).commit();
						GuiderActivity.this.finish();
						System.gc();
						// Returning true makes dispatchTouchEvent cancel this event.
						res = true;
					}
				}
			}
			return res;
		}
	}
}
