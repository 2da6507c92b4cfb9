package com.sina.core;

import java.util.Vector;

/**
 * URL and string helpers for the HTTP connections.
 */
public class CommonUtils {

	/**
	 * Index just past "scheme://", or 0 when the URL has no scheme.
	 */
	private static int hostStart(String url) {
		int i = url.indexOf("://");
		return i < 0 ? 0 : i + 3;
	}

	/**
	 * Index of the '/' that ends the host part, or the URL's length.
	 */
	private static int hostEnd(String url) {
		int i = url.indexOf('/', hostStart(url));
		return i < 0 ? url.length() : i;
	}

	/**
	 * "http://a.b:8080/x/y?q" gives "a.b".
	 */
	public static String getUrlHost(String url) {
		String host = url.substring(hostStart(url), hostEnd(url));
		int colon = host.indexOf(':');
		return colon < 0 ? host : host.substring(0, colon);
	}

	/**
	 * "http://a.b/x/y?q" gives "x/y?q", without the leading slash.
	 */
	public static String getUrlWithoutHost(String url) {
		int end = hostEnd(url);
		return end < url.length() ? url.substring(end + 1) : "";
	}

	/**
	 * "http://a.b/x/y?q#r" gives "/x/y".
	 */
	public static String getUrlFile(String url) {
		String file = "/" + getUrlWithoutHost(url);
		int i = file.indexOf('?');
		if (i < 0) {
			i = file.indexOf('#');
		}
		return i < 0 ? file : file.substring(0, i);
	}

	/**
	 * Splits at every occurrence of the separator; empty pieces are kept.
	 */
	public static String[] split(String str, String separator) {
		Vector parts = new Vector();
		int i;
		while ((i = str.indexOf(separator)) >= 0) {
			parts.addElement(str.substring(0, i));
			str = str.substring(i + separator.length());
		}
		parts.addElement(str);
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * The number the trimmed text holds, or 0 when it holds none.
	 */
	public static int parseInt(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
