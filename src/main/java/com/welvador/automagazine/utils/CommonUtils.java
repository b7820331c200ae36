package com.welvador.automagazine.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welvador.automagazine.util.Constant;

import java.io.ByteArrayInputStream;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 常用工具：缓存文件名、版本号、提示、软键盘、随机颜色、订阅源校验
 */
public class CommonUtils {

	private static final Random RANDOM = new Random();

	/**
	 * 字符串的MD5值，32位小写十六进制（同 util/Constant.getMD5Str），缓存文件以此命名
	 * @param str 源字符串，一般是接口地址
	 * @return MD5值
	 */
	public static String md5(String str) {
		return Constant.getMD5Str(str);
	}

	/**
	 * 当前应用的版本号（versionCode），取不到时为0
	 */
	public static int getApplicationVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 显示提示
	 * @param context 上下文
	 * @param resId 文字资源id
	 * @param duration 显示时长
	 */
	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	/**
	 * 显示提示
	 * @param context 上下文
	 * @param text 文字
	 * @param duration 显示时长
	 */
	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 隐藏软键盘
	 * @param context 上下文
	 * @param view 当前获得输入的控件
	 */
	public static void hideSystemKeyBoard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 显示软键盘
	 * @param context 上下文
	 * @param view 接收输入的控件
	 */
	public static void showSystemKeyBoard(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 随机的深色，白色文字在上面可读
	 */
	public static int getRandomColor() {
		return Color.rgb(RANDOM.nextInt(160), RANDOM.nextInt(160), RANDOM.nextInt(160));
	}

	/** A reply is a feed when it parses as XML with at least one item: error pages and empty text are not. */
	public static boolean isFeed(String text) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(text.getBytes()))
					.getElementsByTagName("item").getLength() > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
