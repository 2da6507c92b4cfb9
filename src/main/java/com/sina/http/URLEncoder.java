package com.sina.http;

import java.io.UnsupportedEncodingException;

/**
 * Encodes query and form values: letters, digits and ".-*_" stay, a space becomes '+', and every
 * other byte of the text in the given charset becomes %XX.
 */
public class URLEncoder {
	private static final String HEX = "0123456789ABCDEF";

	public static String encode(String s, String enc) {
		byte[] bytes;
		try {
			bytes = s.getBytes(enc);
		} catch (UnsupportedEncodingException e) {
			bytes = s.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '.' || b == '-' || b == '*' || b == '_') {
				sb.append((char) b);
			} else if (b == ' ') {
				sb.append('+');
			} else {
				sb.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 15));
			}
		}
		return sb.toString();
	}
}
