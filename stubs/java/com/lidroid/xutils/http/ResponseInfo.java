/*
 * Stand-in for xUtils 2, which no registry serves (see README): a finished request's result.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
