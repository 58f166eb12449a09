/*
 * Stand-in for xUtils 2, which no registry serves (see README): a finished request's result, in
 * the field a.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T a;

    public ResponseInfo(T result) {
        this.a = result;
    }
}
