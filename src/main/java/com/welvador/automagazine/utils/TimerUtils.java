/*
 * Turns a Unix time in seconds into a relative label, or a date after 30 days.
 */
package com.welvador.automagazine.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间显示
 */
public class TimerUtils {

	/**
	 * 评论时间的显示文字：刚刚、N分钟前、N小时前、N天前，一个月以前的显示日期
	 * @param timestamp 时间戳（秒，服务器返回的Unix时间）
	 * @return 显示文字
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getStandardDate(long timestamp) {
		// Division truncates: 7199 s gives 119 minutes, then 1 hour, so 1小时前; a future timestamp
		// gives a negative difference and 刚刚.
		long seconds = System.currentTimeMillis() / 1000 - timestamp;
		if (seconds < 60) {
			return "刚刚";
		}
		long minutes = seconds / 60;
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		long hours = minutes / 60;
		if (hours < 24) {
			return hours + "小时前";
		}
		long days = hours / 24;
		if (days < 30) {
			return days + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp * 1000));
	}
}
