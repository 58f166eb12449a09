/*
 * Stand-in for the xUtils 2 HTTP client, which no registry serves (see README). It holds only the
 * members that Kan calls and does real HTTP with java.net.HttpURLConnection, so the JVM's
 * http.proxyHost and http.proxyPort settings apply. Asynchronous requests run on their own
 * thread and deliver their callbacks on the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private String userAgent;

    public HttpUtils() {
    }

    public HttpUtils(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Sets the user agent of later requests.
     */
    public void configUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * The cache expiry of the next request. This stand-in keeps no cache, so every request
     * already reaches the server.
     */
    public void configCurrentHttpCacheExpiry(long expiry) {
    }

    public HttpHandler send(final HttpRequest.HttpMethod method, String url, RequestParams params,
                            final RequestCallBack<String> callBack) {
        final String fullUrl = params.appendTo(url);
        final HttpHandler handler = new HttpHandler();
        handler.post(callBack::onStart);
        start(() -> {
            try {
                String body = readBody(handler, method, fullUrl);
                handler.post(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
            } catch (HttpException e) {
                handler.post(() -> callBack.onFailure(e, e.getMessage()));
            }
        });
        return handler;
    }

    /**
     * Runs the request on the calling thread and returns the body.
     */
    public String sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return readBody(new HttpHandler(), method, url);
    }

    /**
     * Writes the body to target, reporting the real length as total. The whole body is written
     * afresh each time: autoResume and autoRename are accepted and not used.
     */
    public HttpHandler download(final String url, final String target, boolean autoResume, boolean autoRename,
                                final RequestCallBack<File> callBack) {
        final HttpHandler handler = new HttpHandler();
        handler.post(callBack::onStart);
        start(() -> {
            File file = new File(target);
            try {
                HttpURLConnection connection = open(handler, HttpRequest.HttpMethod.GET, url);
                long total = connection.getContentLengthLong();
                long current = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        final long loaded = current;
                        handler.post(() -> callBack.onLoading(total, loaded, false));
                    }
                }
                handler.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
            } catch (IOException | HttpException e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString(), e);
                handler.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        });
        return handler;
    }

    private static void start(Runnable request) {
        Thread thread = new Thread(request, "HttpUtils");
        thread.setDaemon(true);
        thread.start();
    }

    private String readBody(HttpHandler handler, HttpRequest.HttpMethod method, String url) throws HttpException {
        try (InputStream in = open(handler, method, url).getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        }
    }

    /**
     * Connects and fails with HttpException on a status of 400 or more.
     */
    private HttpURLConnection open(HttpHandler handler, HttpRequest.HttpMethod method, String url)
            throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        handler.setConnection(connection);
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        int code = connection.getResponseCode();
        if (code >= 400) {
            throw new HttpException("HTTP " + code + " " + url, null);
        }
        return connection;
    }
}
