package com.welvador.automagazine.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 常用动画
 */
public class AnimUtils {

	/**
	 * 透明度动画
	 * @param fromAlpha 起始透明度
	 * @param toAlpha 结束透明度
	 * @param durationMillis 时长（毫秒）
	 */
	public static Animation setAlphaAnim(float fromAlpha, float toAlpha, long durationMillis) {
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(durationMillis);
		return anim;
	}

	/**
	 * 平移动画，位移以控件自身的宽高为单位（-1f 即向上/向左一个自身尺寸）
	 * @param fromX 起始横向位置
	 * @param toX 结束横向位置
	 * @param fromY 起始纵向位置
	 * @param toY 结束纵向位置
	 * @param durationMillis 时长（毫秒）
	 */
	public static Animation setTranslateAnim(float fromX, float toX, float fromY, float toY,
			long durationMillis) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(durationMillis);
		return anim;
	}
}
