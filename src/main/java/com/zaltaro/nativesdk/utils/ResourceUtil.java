/*
 * Resolves resources by name through getIdentifier. An unknown name resolves to 0. The id getters
 * return that 0 to the caller, while getString and getDimensionPixelSize pass it on and throw
 * Resources.NotFoundException.
 */
package com.zaltaro.nativesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/**
 * 按名称查找资源（getIdentifier，包名取自 context）
 */
public class ResourceUtil {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getId(context, name, "string"));
    }

    public static int getDimensionPixelSize(Context context, String name) {
        return context.getResources().getDimensionPixelSize(getId(context, name, "dimen"));
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 10 dp at density 2.75
        // is 27.5, plus 0.5 is 28.0, giving 28 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 系统定义的状态栏高度（px），不论当前是否显示
     */
    public static int getStatusBarActualHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A result of 0 from the lookup means the platform defines no such dimen, so the height
        // falls back to 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 当前窗口中状态栏实际占用的高度（px）：全屏时为 0；非 Activity 时同 getStatusBarActualHeight
     */
    public static Float getStatusBarDynamicHeight(Context context) {
        if (context instanceof Activity) {
            Rect rect = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // The visible frame's top edge equals the space taken above the content. It is 0 when
            // the status bar is hidden, which the fixed system value would not show.
            return (float) rect.top;
        }
        return (float) getStatusBarActualHeight(context);
    }
}
