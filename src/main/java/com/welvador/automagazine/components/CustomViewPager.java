package com.welvador.automagazine.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page-change scroll can be slowed down: setScrollDurationFactor(2.0) makes the
 * scroll take twice as long.
 */
public class CustomViewPager extends ViewPager {

	private ScrollerCustomDuration mScroller = null;

	public CustomViewPager(Context context) {
		super(context);
		postInitViewPager();
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		postInitViewPager();
	}

	/**
	 * ViewPager keeps its Scroller in the private field mScroller; it is swapped for one that
	 * stretches every scroll's duration.
	 */
	private void postInitViewPager() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);

			mScroller = new ScrollerCustomDuration(getContext(),
					(Interpolator) interpolator.get(null));
			scroller.set(this, mScroller);
		} catch (Exception e) {
		}
	}

	/** Multiplies the page-change scroll duration by factor. */
	public void setScrollDurationFactor(double scrollFactor) {
		if (mScroller != null) {
			mScroller.setScrollDurationFactor(scrollFactor);
		}
	}

	private static class ScrollerCustomDuration extends Scroller {

		private double mScrollFactor = 1;

		public ScrollerCustomDuration(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setScrollDurationFactor(double scrollFactor) {
			mScrollFactor = scrollFactor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
		}
	}
}
