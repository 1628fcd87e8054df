// Stand-in for the Pool framework's HTTP client: a real GET, answered on the main thread.
package com.sybevio.app.sdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpClientManager {
    private static final OkHttpClientManager INSTANCE = new OkHttpClientManager();

    public interface RequestCallBack {
        void onSuccess(String body);

        void onFail(int code, String msg);
    }

    public static OkHttpClientManager getInstance() {
        return INSTANCE;
    }

    public void get(final String url, final RequestCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                    }
                    conn.disconnect();
                    body = out.toString("UTF-8");
                } catch (Exception e) {
                    body = String.valueOf(e.getMessage());
                }
                final int c = code;
                final String b = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (c == 200) {
                            callBack.onSuccess(b);
                        } else {
                            callBack.onFail(c, b);
                        }
                    }
                });
            }
        }, "pool-http");
        t.setDaemon(true);
        t.start();
    }
}
