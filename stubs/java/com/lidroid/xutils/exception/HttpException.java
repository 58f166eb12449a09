/*
 * Stand-in for xUtils 2, which no registry serves (see README): the request failure that the
 * stand-in HttpUtils reports.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
