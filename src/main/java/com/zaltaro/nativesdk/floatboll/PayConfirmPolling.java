/*
 * Checks on a background thread whether a payment has been confirmed by calling the server's trade
 * notify list up to five times, waiting one minute before each call. The request carries the login
 * credentials saved in the "params_info" preferences. The first response with a non-empty
 * model_list is passed to the listener and ends the polling. Errors and other responses only spend
 * one attempt, and polling stops early once the Activity is finishing.
 */
package com.zaltaro.nativesdk.floatboll;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfirmPolling {//支付确认轮询

    public static void polling(final Activity activity, final PayConfirmPollingListener listener) {
        // With a one-minute sleep before every request, five attempts keep the thread alive for at
        // least five minutes when no payment is found.
        final int maxReqCount = 5;//最大请求次数
        //开始轮询
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("GKInnerSdk", "开始进行支付确认轮询");

                if (activity == null || activity.isFinishing()) {
                    Log.i("GkInnerSdk", "activity被销毁了");
                    return;
                }

                int currReqCount = 0;//当前请求的次数

                int responseCode = 0;


                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(Constant.getServerUrl(activity));
                stringBuilder.append("/trade/list/notify?");
                stringBuilder.append("_t=");
                // The timestamp in seconds is fixed once per polling run, so every retry sends the
                // same _t.
                stringBuilder.append(System.currentTimeMillis() / 1000L);

                //日志中不输出登录凭证等参数
                String logPath = stringBuilder.toString();

                // Missing keys become empty strings, and those are still sent as empty parameters.
                SharedPreferences sp = activity.getSharedPreferences("params_info", Context.MODE_PRIVATE);
                String open_id = sp.getString("openId", "");
                String login_key = sp.getString("loginKey", "");
                String app_id = sp.getString("appId", "");
                String game_id = sp.getString("appId", "");

                Map<String, String> params = new HashMap<>();
                params.put("format", "json");
                params.put("open_id", open_id);
                params.put("login_key", login_key);
                params.put("app_id", app_id);
                params.put("game_id", game_id);

                // HashMap gives no set order, so the parameter order in the URL can vary; each
                // value is percent-encoded with Uri.encode.
                for (String key : params.keySet()) {
                    stringBuilder.append("&");
                    stringBuilder.append(key);
                    stringBuilder.append("=");
                    stringBuilder.append(Uri.encode(params.get(key)));
                }

                String requestPath = stringBuilder.toString();
                // Only the part built before the credentials were appended is logged.
                Log.i("GKInnerSdk", logPath + "--支付确认轮询请求链接");
                // The counter starts at 0 and the loop continues while ++count < 5, so requests
                // run for counts 0 through 4, five in all.
                do {
                    if (activity == null || activity.isFinishing()) {
                        Log.i("GkInnerSdk", "activity被销毁了");
                        break;
                    }

                    try {
                        // The wait comes before the request, so even the first check happens one
                        // minute after polling starts.
                        Thread.sleep(1 * 60 * 1000);

                        URL url = new URL(requestPath);

                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        // Only the connect timeout is set; reading the response uses the
                        // connection's default read timeout.
                        urlConnection.setConnectTimeout(5 * 1000);
                        urlConnection.connect();

                        responseCode = urlConnection.getResponseCode();

                        Log.i("GKInnerSdk", responseCode + "=支付确认轮询返回码");

                        if (responseCode == HttpURLConnection.HTTP_OK) {//成功

                            InputStream responseStream = urlConnection.getInputStream();
                            String result = CommonUtils.inputStreamToStr(responseStream);
                            Log.i("GKInnerSdk", result + "=支付确认轮询返回结果");

                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray model_list = jsonObject.getJSONArray("model_list");

                            // An empty list means no confirmed payment yet, so the loop moves on
                            // to the next attempt.
                            if (model_list.length() > 0) {//有数据，通知支付成功
                                if (listener != null) {
                                    // paySuccess runs on this worker thread, not the UI thread,
                                    // and receives the raw response body.
                                    listener.paySuccess(result);
                                }
                                return;
                            }

                        }
                    } catch (InterruptedException | MalformedURLException e) {
                        e.printStackTrace();
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (++currReqCount < maxReqCount);

            }
        }).start();
    }

    public interface PayConfirmPollingListener {
        void paySuccess(String result);
    }
}
