/*
 * Base class for the SDK's dialogs. The constructor removes the title bar, inflates the layout
 * that the subclass names, and then calls initChildView, so subclasses can look up and set up
 * their views before show. Views and strings are resolved by resource name through ResourceUtil.
 * show sizes the window after the superclass shows it, and onClearStatus walks the window's view
 * tree to empty every EditText in it.
 */
package com.zaltaro.nativesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaro.nativesdk.utils.ResourceUtil;

/**
 * SDK弹窗基类：布局按名字取，构造时就绑定控件，所以show()之前即可使用控件。
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Context passed in at construction. Subclasses use it for requests, toasts, saved accounts
     * and opening other dialogs.
     */
    protected Context baseContext;

    public BaseDialog(Context context) {
        super(context);
        baseContext = context;
        // Must come before setContentView, because Android rejects a window feature request once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, getLayoutName()));
        // Runs inside the superclass constructor, before subclass field initializers and
        // constructor bodies. Subclass fields assigned in initChildView must therefore have no
        // initializer in their declaration, or that initializer would overwrite them afterward.
        initChildView();
    }

    public abstract void initChildView();

    public abstract String getLayoutName();

    /**
     * 按id名字查找控件
     */
    public View findViewByName(String name) {
        return findViewById(ResourceUtil.getViewId(getContext(), name));
    }

    /**
     * 去掉首尾空格的文字
     */
    public String getText(TextView textView) {
        return textView.getText().toString().trim();
    }

    public int getScreenHeight() {
        return getContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 宽度取屏幕短边的85%，横竖屏都放得下。
     */
    protected int getRootViewWidth() {
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        // Takes the shorter screen side so the width fits in either orientation. For example, a
        // 1080x2340 screen gives min 1080, and 1080 * 0.85 = 918 px after the cast truncates.
        return (int) (Math.min(width, getScreenHeight()) * 0.85);
    }

    protected int getRootViewHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show so the shown window gets this size. Subclasses change it by
        // overriding getRootViewWidth or getRootViewHeight, as WebViewDialog does for the height.
        getWindow().setLayout(getRootViewWidth(), getRootViewHeight());
    }

    /**
     * 清空弹窗里的输入框（DialogFactory.dismissAllDialog 调用）
     */
    public void onClearStatus() {
        clearEditText(getWindow().getDecorView());
    }

    /**
     * Recurses depth-first. Views that are neither EditText nor ViewGroup are left untouched.
     */
    private void clearEditText(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setText("");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearEditText(group.getChildAt(i));
            }
        }
    }
}
