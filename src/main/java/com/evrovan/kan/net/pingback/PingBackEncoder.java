/*
 * Escapes one ping-back part: URLEncoder turns a space into "+" and "&" into "%26", so "a b&c"
 * becomes "a+b%26c".
 */
package com.evrovan.kan.net.pingback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes a ping-back key or value in UTF-8. Device values may be null, and a null becomes "".
 */
class PingBackEncoder {

	static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
