package com.caltevan.global.floatingmsgproxy.net.util;

public class SfHexUtil {

	static final private char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Upper-case hex, two digits per byte.
	 */
	public static String bytes2HexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(digits[(b >> 4) & 0x0F]);
			sb.append(digits[b & 0x0F]);
		}
		return sb.toString();
	}
}
