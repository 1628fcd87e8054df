/*
 * One shared instance checks, on a new background thread, whether the saved server answers. If
 * opening a connection to it or reading its status throws, it fetches a JSON array of hosts from
 * the domain pool URL and saves the first entry as the server URL. Nothing is returned to the
 * caller; the outcome is only saved and logged.
 */
package com.zaltaro.nativesdk.floatboll;

import android.content.Context;

import com.zaltaro.nativesdk.utils.LogDogUtil;

import org.json.JSONArray;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 域名检测：当前服务器无响应时，从域名池取第一个域名保存，之后的请求改用该域名
 */
public class HostHandler {

    private static final HostHandler instance = new HostHandler();

    private HostHandler() {
    }

    public static HostHandler getInstance() {
        return instance;
    }

    public void checkCurrentHostValid(Context context) {
        // Using the application context means the thread holds no reference to an activity.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String serverUrl = Constant.getServerUrl(appContext);
                try {
                    // 任何 HTTP 响应都算可用
                    HttpURLConnection conn = openConnection(serverUrl);
                    // Only an IOException here, such as a timeout or a refused connection, leads
                    // on to the pool lookup.
                    conn.getResponseCode();
                    conn.disconnect();
                    return;
                } catch (IOException e) {
                    LogDogUtil.logDog("host invalid:" + serverUrl + " " + e.getMessage());
                }
                try {
                    HttpURLConnection conn = openConnection(Constant.getDomainPoolApiUrl(appContext));
                    JSONArray hosts = new JSONArray(CommonUtils.inputStreamToStr(conn.getInputStream()));
                    conn.disconnect();
                    // An empty array leaves the saved URL unchanged.
                    if (hosts.length() > 0) {
                        Constant.setServerUrl2Sp(appContext, hosts.getString(0));
                        LogDogUtil.logDog("host changed:" + hosts.getString(0));
                    }
                } catch (Exception e) {
                    // JSON and I/O errors alike end here, and the saved URL stays as it was.
                    LogDogUtil.logDogError("get domain pool failed:" + e.getMessage());
                }
            }
        }).start();
    }

    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // With 5-second limits, a dead host plus a pool fetch take about 20 seconds at worst.
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(5 * 1000);
        return conn;
    }
}
