package com.zaltaro.nativesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltaro.nativesdk.floatboll.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class BucketUtil {

    private static final String SP_NAME = "sdk_device_info";

    /**
     * 设备标识：首次生成后保存（优先 ANDROID_ID，取不到时用随机 UUID），之后一直返回同一个值
     */
    public static String getCustomDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString("custom_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CommonUtils.getAndroidId(context);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            sp.edit().putString("custom_device_id", deviceId).commit();
        }
        return deviceId;
    }

    /**
     * 小写十六进制 MD5（UTF-8）
     */
    public static String getMD5Hex(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
