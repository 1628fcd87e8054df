/*
 * Static helpers for reading config from assets, for device and install checks, and for logging.
 * getConfigValueByName reads a whole asset through inputStreamToStr and scans it line by line.
 * getUUID keeps a random ID in its own preferences file, so the same ID comes back across
 * launches.
 */
package com.zaltaro.nativesdk.floatboll;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zaltaro.nativesdk.utils.LogDogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class CommonUtils {

    /**
     * 读取 assets 文件中 KEY=VALUE 行的值，没有该项或读取失败时返回 ""
     */
    public static String getConfigValueByName(Context context, String key, String assetFile) {
        try {
            InputStream is = context.getAssets().open(assetFile);
            String content = inputStreamToStr(is);
            // Splitting on \n leaves any trailing \r, and the trims below remove it from both key
            // and value.
            for (String line : content.split("\n")) {
                int index = line.indexOf('=');
                // index > 0 skips lines with no '=' or starting with it, and the first matching
                // line wins. For example, "channel = 7 " with key channel gives "7". A value may
                // itself contain '=', since only the first one splits.
                if (index > 0 && line.substring(0, index).trim().equals(key)) {
                    return line.substring(index + 1).trim();
                }
            }
        } catch (IOException e) {
            // Only I/O errors are caught, and execution then falls through to return "".
            LogDogUtil.logDogError("read " + assetFile + " failed:" + e.getMessage());
        }
        return "";
    }

    /**
     * 按 UTF-8 读完并关闭流
     */
    public static String inputStreamToStr(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            // Closing in finally releases the stream even when a read fails.
            is.close();
        }
        // Decoding after every byte is collected keeps multi-byte characters that straddle two
        // 1024-byte reads intact.
        return bos.toString("UTF-8");
    }

    public static boolean isInstalledPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 首次调用时生成并保存，之后返回同一个值
     */
    public static String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sdk_device_info", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the ID is stored before it is returned.
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 例如 "android10"
     */
    public static String getDeviceInfo() {
        return "android" + Build.VERSION.RELEASE;
    }

    public static void showLog(String msg) {
        LogDogUtil.logDog(msg);
    }
}
