/*
 * Runs each GET on BackgroundExecutor's pool and posts the status code and body back to the
 * caller's Callback through one Handler bound to the main Looper. Requests run in parallel, so
 * callbacks arrive in the order requests finish, not the order they were made. Any exception while
 * connecting or reading logs the error and reports code 0 with a null body, because body is only
 * set after the whole stream has been read.
 */
package com.obnelio.common.net;

import android.os.Handler;
import android.os.Looper;

import com.obnelio.common.util.BackgroundExecutor;
import com.obnelio.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous HTTP GET; the answer comes back on the main thread, with code 0 on failure.
 */
public class HttpClient {

    /**
     * Called exactly once per get; body is null only together with code 0, otherwise it is at
     * least an empty string.
     */
    public interface Callback {
        void onResponse(int code, String body);
    }

    private static final HttpClient INSTANCE = new HttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void get(final String url, final Callback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Ten-second limits on connecting and on each read, so a stalled server ends
                    // in the failure path.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    code = conn.getResponseCode();
                    // From 400 up the body comes from the error stream, which can be null; the
                    // loop's null check then yields an empty body.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    body = out.toString("UTF-8");
                    conn.disconnect();
                } catch (Exception e) {
                    Logger.error(e);
                    // Also resets a status already read, so a failure while reading the body still
                    // reports 0.
                    code = 0;
                }
                final int resultCode = code;
                final String resultBody = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(resultCode, resultBody);
                    }
                });
            }
        });
    }
}
