/*
 * Stand-in for xUtils 2, which no registry serves (see README): the request methods that Kan uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
