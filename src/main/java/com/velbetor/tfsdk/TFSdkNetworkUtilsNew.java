/*
 * Sends GET and POST requests through one private request method. That method sets 15-second
 * timeouts, writes an optional UTF-8 text body, and returns the response body only on status 200;
 * any other status throws. The sync wrappers turn any exception into a log line and "", so an
 * empty 200 body and a failure look the same to callers. The async GET runs on a new thread and
 * reports through HttpCallbackListener on that thread.
 */
package com.velbetor.tfsdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HttpURLConnection 请求。同步方法失败时返回 ""，不返回 null。
 */
public class TFSdkNetworkUtilsNew {

    /**
     * Applies to both connecting and reading, so one request can take about 30 seconds before it
     * fails.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Each async request calls exactly one of these two methods.
     */
    public interface HttpCallbackListener {
        void onFinish(String response);

        void onError(String message);
    }

    public static String httpGetRequestSync(String url) {
        try {
            return request(url, "GET", null, null);
        } catch (Exception e) {
            TFLogUtilNew.log("get fail: " + e.getMessage());
            return "";
        }
    }

    /**
     * 以文本形式 POST body，headers 作为请求头
     */
    public static String httpPostRequest(String url, Map<String, String> headers, String body) {
        try {
            return request(url, "POST", headers, body);
        } catch (Exception e) {
            TFLogUtilNew.log("post fail: " + e.getMessage());
            return "";
        }
    }

    /**
     * 在新线程请求，结果在该线程回调
     */
    public static void httpGetRequestAsync(final String url, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = request(url, "GET", null, null);
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null".
                    listener.onError(String.valueOf(e.getMessage()));
                    return;
                }
                listener.onFinish(response);
            }
        }).start();
    }

    private static String request(String url, String method, Map<String, String> headers, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Output and the default text content type are set only when there is a body. The
            // headers loop runs after this, so a caller can override Content-Type.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            }
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                OutputStream os = connection.getOutputStream();
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            // getResponseCode sends the request. Any status other than 200, including other 2xx
            // codes, becomes an IOException.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http code " + code);
            }
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            connection.disconnect();
        }
    }
}
