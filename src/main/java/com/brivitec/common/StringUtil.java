/*
 * Formats byte arrays as hex separated by spaces, and integers as zero-padded numbers.
 */
package com.brivitec.common;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 字节转成十六进制，以空格分开，例如 "5A 05 10 1F 2C"
	 */
	public static String getString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (sb.length() > 0)
				sb.append(' ');
			// Masking with 0xff prints a negative byte such as -91 as A5.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 至少两位数字，例如 5 得到 "05"
	 */
	public static String getTime(int value) {
		// Values with three or more digits are kept whole, so 123 stays 123.
		return String.format("%02d", value);
	}
}
