package com.welvador.automagazine.utils;

/**
 * 常量
 */
public class Constanct {

	/**
	 * 车库品牌按首字母分组，A 到 Z，车库接口返回的JSON以这些字母为键
	 */
	public static final String[] zm = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
}
