/*
 * Passes size changes of this layout to one registered listener. It reports nothing while no
 * listener is set, or on the first layout pass where the old height is 0.
 */
package com.zaltaro.nativesdk.floatboll;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 监听软键盘弹出/收起的 LinearLayout：高度缩小超过四分之一视为键盘弹出，恢复视为收起。
 */
public class InputSoftListenerLinearLayout extends LinearLayout {

    private InputWindowListener listener;

    public InputSoftListenerLinearLayout(Context context) {
        super(context);
    }

    public void setInputSoftListener(InputWindowListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null || oldh == 0) {
            return;
        }
        // Example: the height drops from 1000 to 700, a drop of 300, which is more than 1000/4 =
        // 250, so show() runs. Going back from 700 to 1000 is a rise of 300, more than the new
        // height's quarter of 250, so hidden() runs. The rise is measured against the new height,
        // not the old one.
        if (oldh - h > oldh / 4) {
            //键盘弹出
            listener.show();
        } else if (h - oldh > h / 4) {
            //键盘收起
            listener.hidden();
        }
    }

    public interface InputWindowListener {
        void show();

        void hidden();
    }
}
