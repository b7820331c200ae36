/*
 * Reads a view's screen position and its last measured height, both meaningful only after layout.
 */
package com.welvador.automagazine.utils;

import android.view.View;

/**
 * 控件位置与尺寸
 */
public class WidgetController {

	/**
	 * 控件在屏幕上的位置
	 * @return {x, y}
	 */
	public static int[] getXY(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}

	/**
	 * 控件最近一次布局测量出的高度，控件须已完成布局
	 */
	public static int getHeight(View view) {
		return view.getMeasuredHeight();
	}
}
