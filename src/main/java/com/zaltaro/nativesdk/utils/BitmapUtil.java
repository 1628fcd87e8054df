/*
 * Downloads one image per call on a new thread, with 5-second connect and read timeouts, decodes
 * it, and posts the result to the main looper. Any exception is only logged, so on failure the
 * callback is never called. If decoding returns null, the callback still runs and receives null.
 */
package com.zaltaro.nativesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载：子线程下载解码，主线程回调
 */
public class BitmapUtil {

    public interface BitmapCallback {
        void showImg(Bitmap bitmap);
    }

    public static void getBitmapByUrl(Context context, final String url, final BitmapCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // The timeouts are in milliseconds: 5 * 1000 = 5000 ms each for connecting and
                    // for reading.
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    InputStream is = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                    // Posting to the main looper lets the callback update views directly.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.showImg(bitmap);
                        }
                    });
                } catch (Exception e) {
                    LogDogUtil.logDogError("load bitmap failed:" + url + " " + e.getMessage());
                }
            }
        }).start();
    }
}
