/*
 * assistActivity hangs a global-layout listener on the first child of the activity's content
 * frame. On each layout pass the listener measures the window's visible height. When that height
 * differs from the last one seen, it writes the height into the child's layout params and requests
 * a new layout. The instance lives on only through that listener. It must be called after
 * setContentView, or the content frame has no child and the constructor fails.
 */
package com.zaltaro.nativesdk.floatboll;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏 Activity 弹出软键盘时内容不缩小的问题：把内容高度设为可见区域高度，键盘收起后再恢复。
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    /**
     * Starts at 0, so the first pass with a nonzero visible height always sets the height.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // For example, top 0 and bottom 1920 give 1920. If a keyboard raises bottom to 1100, the
        // result is 1100 and the child shrinks to match.
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            params.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
