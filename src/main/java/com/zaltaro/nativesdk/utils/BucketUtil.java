/*
 * Builds a device identifier and lowercase MD5 hex digests.
 */
package com.zaltaro.nativesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltaro.nativesdk.floatboll.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BucketUtil {

    /**
     * 设备标识：优先 ANDROID_ID，取不到时用 CommonUtils 保存的 UUID，所以每次运行都相同
     */
    public static String getCustomDeviceId(Context context) {
        String deviceId = CommonUtils.getAndroidId(context);
        // Falls back when the Android ID is null or empty. Removing the dashes turns a
        // 36-character UUID string into 32 characters.
        return TextUtils.isEmpty(deviceId) ? CommonUtils.getUUID(context).replace("-", "") : deviceId;
    }

    /**
     * 小写十六进制 MD5（UTF-8）
     */
    public static String getMD5Hex(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff. %02x
                // pads 10 to 0a, so the 16-byte digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
