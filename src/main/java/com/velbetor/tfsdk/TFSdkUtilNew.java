/*
 * Two helpers. getIMEI returns "" when the device ID is null or the lookup throws. getMD5Hex
 * hashes the UTF-8 bytes of a string into 32 lowercase hex characters.
 */
package com.velbetor.tfsdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class TFSdkUtilNew {

    /**
     * 取不到（无权限、系统不给等）时返回 ""
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 小写十六进制 MD5
     */
    public static String getMD5Hex(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives a value from 0 to 255, and %02x pads it to two digits, so 10
                // becomes "0a". Each byte therefore adds exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            TFLogUtilNew.log("md5 fail: " + e.getMessage());
            return "";
        }
    }
}
