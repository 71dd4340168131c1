/*
 * Accepts only strings of exactly 11 digits whose first digit is 1 and whose second is 3 to 9;
 * null gives false.
 */
package com.mibenia.ko.util;

/**
 * 判断是否为手机号
 */
public class TelNumUtil {
	public static boolean isMobile(String tel) {
		return tel != null && tel.matches("1[3-9]\\d{9}");
	}
}
