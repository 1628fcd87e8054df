/*
 * Base for the SDK's HTTP calls on Volley. The constructor fixes the final URL once, either a POST
 * address with a query of session values or a GET address carrying all parameters plus an MD5
 * sign, and getUrl returns that string. Parameters go out as a form built from the map, or a raw
 * JSON string becomes the body. A reply whose code is 0 becomes the subclass's response class via
 * Gson. Any other code, unreadable JSON or network failure ends in deliverError, which toasts,
 * calls onFailed and may report to SentryReport.
 */
package com.zaltaro.nativesdk.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zaltaro.nativesdk.ProgressBarFactory;
import com.zaltaro.nativesdk.floatboll.SentryReport;
import com.zaltaro.nativesdk.network.NetworkCallBack;
import com.zaltaro.nativesdk.network.NetworkManager;
import com.zaltaro.nativesdk.utils.AppUtils;
import com.zaltaro.nativesdk.utils.BucketUtil;
import com.zaltaro.nativesdk.utils.LogDogUtil;
import com.zaltaro.nativesdk.utils.ToastUtil;
import com.zaltaro.nativesdk.utils.TokenUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    private final NetworkCallBack<T> mCallBack;
    protected final Context mContext;//ui context
    /**
     * Raw body used by the JSON constructor; the map constructor leaves it null, so getBody falls
     * back to Volley's form encoding of getParams.
     */
    private String paramsStr;
    private final Map<String, String> paramsMap = new HashMap<>();

    /**
     * Set once in the constructor and returned by getUrl, so the empty URL passed to super does
     * not decide where the request goes.
     */
    private String finalRequestUrl;

    /**
     * Assigns the fields before either public constructor calls buildFinalRequestUrl, whose
     * subclass hooks read mContext. The null error listener is never reached because deliverError
     * is overridden.
     */
    private BaseRequest(Context context, NetworkCallBack<T> callBack) {
        super(Request.Method.POST, "", null);
        mCallBack = callBack;
        mContext = context;
    }

    /**
     * Caller entries are copied first, so a caller key named app_id, mk, format, version or _t is
     * overwritten by the values set below.
     */
    public BaseRequest(Context context, Map<String, String> map, NetworkCallBack<T> callBack) {
        this(context, callBack);
        if (map != null && map.size() != 0) {
            paramsMap.putAll(map);
        }
        paramsMap.put("app_id", TokenUtil.getAppId(mContext));
        paramsMap.put("mk", BucketUtil.getCustomDeviceId(mContext));
        paramsMap.put("format", "json");
        paramsMap.put("version", AppUtils.getAppVersion(context));
        // Unix time in whole seconds: 1234567890123 ms becomes "1234567890".
        paramsMap.put("_t", (System.currentTimeMillis() / 1000L) + "");
        // Runs after the map is complete, since the GET branch signs and appends every entry in
        // it.
        buildFinalRequestUrl();
    }

    /**
     * No shared parameters are added in this form; paramsMap stays empty, so getParams returns
     * super's value and the string alone is the body.
     */
    public BaseRequest(Context context, String jsonStr, NetworkCallBack<T> callBack) {
        this(context, callBack);
        paramsStr = jsonStr;
        buildFinalRequestUrl();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response headers, or UTF-8 when none is given.
            String responseData = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            LogDogUtil.logDog(String.format("responseData=%s", responseData));
            JSONObject rootJson = new JSONObject(responseData);
            // A body without an integer code, or an error reply without msg, throws JSONException
            // and ends as a ParseError in the catch below.
            int code = rootJson.getInt("code");
            if (code == 0) {
                return Response.success(gson.fromJson(responseData, getResponseClass()), HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // For a reply {"code":1,"msg":"x"} the error carries "x", which deliverError shows
                // as is.
                String remindMsg = rootJson.getString("msg");
                return Response.error(new UserOperateError(remindMsg));
            }
        } catch (UnsupportedEncodingException | JSONException e) {
            LogDogUtil.logDog("parse data error=" + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Dismissed before the callback runs, here and on the error path, pairing with the show in
        // requestGo.
        dismissProgressBar();
        if (mCallBack != null) {
            mCallBack.onSuccess(response);
        }
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        int errorCode;
        // A missing networkResponse means no HTTP reply came back, as with a timeout or no
        // connection. It is marked with -200 and replaced by a plain NetworkError, which
        // deliverError turns into the connection message. Any reply with an HTTP status keeps its
        // original error.
        if (volleyError.networkResponse == null) {
            errorCode = -200;
        } else {
            errorCode = volleyError.networkResponse.statusCode;
        }
        LogDogUtil.logDog(String.format("errorCode=%s&message=%s", errorCode, volleyError.getMessage()));
        if (errorCode == -200) {
            return super.parseNetworkError(new NetworkError());
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    public void deliverError(VolleyError error) {
        dismissProgressBar();
        String msg;

        if (error instanceof UserOperateError) {
            // The "" prefix turns a null message into the text "null".
            msg = "" + error.getMessage();
        } else if (error instanceof ParseError) {
            msg = "数据解析失败";
        } else if (error instanceof NetworkError) {
            msg = "请检查网络连接";
        } else {
            // Any other VolleyError, such as one Volley raises for an HTTP error status, lands
            // here.
            msg = "请求链接或参数有误";
        }
        // Shown whether or not a callback is set; onFailed then receives the same text.
        showErrorToast(msg);

        if (mCallBack != null) {
            mCallBack.onFailed(msg);
        }
        reportToSentry(msg);
    }

    private final void reportToSentry(String errorMsg) {
        String requestAction = null;
        // Checks run from the longer path to its shorter prefix: FAST_LOGIN "/sdk/login/json"
        // before LOGIN "/sdk/login", and PAY_TYPE "/sdk/pay/json" before GET_PAY_URL "/sdk/pay".
        // Swapping them would tag a fast-login failure as plain login. URLs matching none are not
        // reported.
        if (finalRequestUrl.contains(UrlConstant.FAST_LOGIN)) {
            requestAction = "login_json";
        } else if (finalRequestUrl.contains(UrlConstant.LOGIN)) {
            requestAction = "login";
        } else if (finalRequestUrl.contains(UrlConstant.REGISTER)) {
            requestAction = "register";
        } else if (finalRequestUrl.contains(UrlConstant.UPGRADE_ACCOUNT)) {
            requestAction = "change_password";
        } else if (finalRequestUrl.contains(UrlConstant.SEND_VERIFY)) {
            requestAction = "sms_validate_code";
        } else if (finalRequestUrl.contains(UrlConstant.PAY_TYPE)) {
            requestAction = "pay_json";
        } else if (finalRequestUrl.contains(UrlConstant.GET_PAY_URL)) {
            requestAction = "pay";
        }
        if (requestAction != null) {
            // A register call that never reached the server gives "register|请检查网络连接".
            requestAction += "|" + errorMsg;
            SentryReport.reportErrorRequestToSentry("native", "", "", "request", requestAction);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // With an empty map, as after the JSON constructor, Volley's default applies and no form
        // body is built.
        if (paramsMap.size() == 0) {
            return super.getParams();
        }
        Set<Map.Entry<String, String>> entrySet = paramsMap.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            LogDogUtil.logDog(entry.getKey() + "-" + entry.getValue());
        }
        return paramsMap;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A non-empty JSON string wins over form encoding; getBytes uses the platform default
        // charset.
        if (TextUtils.isEmpty(paramsStr)) {
            return super.getBody();
        } else {
            return paramsStr.getBytes();
        }
    }

    /**
     * 最后的url
     */
    private void buildFinalRequestUrl() {
        // Calls getRequestUrl, getMethod and isNeedBuildPostRequestUrl while the subclass is still
        // being constructed, so overrides may read only state this class has set, such as
        // mContext. A POST gets the session query or nothing; any other method gets the signed
        // parameter query.
        finalRequestUrl = getRequestUrl()
                + (getMethod() == Method.POST ?
                (isNeedBuildPostRequestUrl() ? buildPostRequestUrlParams() : "")
                : buildGetRequestParams());
        LogDogUtil.logDog(finalRequestUrl);
    }

    /**
     * 构建的get 参数
     *
     * @return "?params=1&params=2&params=3"
     */
    private String buildGetRequestParams() {
        // Puts sign into paramsMap itself, so on this path getParams also returns it.
        String sign = getSign(paramsMap);
        paramsMap.put("sign", sign);
        StringBuilder sb = new StringBuilder();
        if (paramsMap.size() > 0) {
            boolean first = true;
            // HashMap order is unspecified, so parameter order in the URL can vary; the sign does
            // not depend on it because getSign sorts keys itself.
            for (String key : paramsMap.keySet()) {
                if (first) {
                    first = false;
                    sb.append("?");
                    sb.append(key);
                    sb.append("=");
                    sb.append(Uri.encode(paramsMap.get(key)));
                } else {
                    sb.append("&");
                    sb.append(key);
                    sb.append("=");
                    sb.append(Uri.encode(paramsMap.get(key)));
                }
            }
        }
        return sb.toString();
    }

    private String getSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts the keys. For {b=2, a=1, _t=9} the text is "a=1&b=2&" followed by the app
        // key, because _t and sign are removed first, and its MD5 hex is the sign.
        Map<String, String> finalParams = new TreeMap<>();
        finalParams.putAll(params);
        if (finalParams.containsKey("_t")) {
            finalParams.remove("_t");
        }
        if (finalParams.containsKey("sign")) {
            finalParams.remove("sign");
        }
        // With no parameters left, the signed text is the app key alone.
        if (finalParams.size() > 0) {
            Set<String> keySet = finalParams.keySet();
            for (String p : keySet) {
                sb.append(p);
                sb.append("=");
                sb.append(finalParams.get(p));
                sb.append("&");
            }
        }
        String appKey = TokenUtil.getAppKey(mContext);
        sb.append(appKey);
        return BucketUtil.getMD5Hex(sb.toString());
    }

    private String buildPostRequestUrlParams() {
        StringBuilder sb = new StringBuilder();
        Map<String, String> params = new HashMap<String, String>();
        // These values are read while the URL is built, so a login_key or open_id saved after
        // construction is not used by this request. This _t is computed again and can differ by a
        // second from the form's _t.
        params.put("_t", (System.currentTimeMillis() / 1000L) + "");
        params.put("app_id", TokenUtil.getAppId(mContext));
        params.put("format", "json");
        params.put("login_key", TokenUtil.getLoginKey(mContext));
        params.put("open_id", TokenUtil.getOpenId(mContext));
        if (params.size() > 0) {
            boolean first = true;
            for (String key : params.keySet()) {
                if (first) {
                    first = false;
                    sb.append("?");
                    sb.append(key);
                    sb.append("=");
                    sb.append(Uri.encode(params.get(key)));
                } else {
                    sb.append("&");
                    sb.append(key);
                    sb.append("=");
                    sb.append(Uri.encode(params.get(key)));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Shows the progress bar before queuing; deliverResponse or deliverError dismisses it.
     */
    public void requestGo() {
        showProgressBar();
        NetworkManager.getInstance(mContext).addRequestQueue(this);
    }

    protected void showProgressBar() {
        ProgressBarFactory.getInstance(mContext).show();
    }

    protected void dismissProgressBar() {
        ProgressBarFactory.getInstance(mContext).dismiss();
    }

    protected void showErrorToast(String message) {
        ToastUtil.show(mContext, message);
    }

    /**
     * Returns the subclass's choice instead of the POST given to super; buildFinalRequestUrl calls
     * it to pick the URL form.
     */
    @Override
    public int getMethod() {
        return getRequestMethod();
    }

    protected int getRequestMethod() {
        return Method.POST;
    }

    protected abstract String getRequestUrl();

    protected abstract Class<T> getResponseClass();

    @Override
    public String getUrl() {
        return finalRequestUrl;
    }

    /**
     * Returning false sends a POST to the bare getRequestUrl without the session query.
     */
    protected boolean isNeedBuildPostRequestUrl() {
        return true;
    }
}
