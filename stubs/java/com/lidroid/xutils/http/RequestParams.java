/*
 * Stand-in for xUtils 2, which no registry serves (see README): query parameters that
 * HttpUtils.send adds to the url.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
    private final StringBuilder query = new StringBuilder();

    /**
     * Adds a query parameter. A null value is sent empty.
     */
    public void addQueryStringParameter(String name, String value) {
        query.append(query.length() == 0 ? "" : "&").append(encode(name)).append("=").append(encode(value));
    }

    public String appendTo(String url) {
        if (query.length() == 0) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
