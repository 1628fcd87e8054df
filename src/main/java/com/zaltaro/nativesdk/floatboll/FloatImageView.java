/*
 * Draggable floating button that follows the finger, snaps to the nearer horizontal edge on
 * release, and toggles a detail panel through MyWindowManager on tap. Four seconds after a drag
 * release or a panel close, it tucks partly past the edge at half opacity. The window position
 * itself lives in MyWindowManager: this view only computes coordinates and remembers the last y in
 * finalLocatedY so the timer can reuse it. Right-edge positions depend on setRealWidth having been
 * called.
 */
package com.zaltaro.nativesdk.floatboll;

import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.zaltaro.nativesdk.utils.ResourceUtil;

public class FloatImageView extends ImageView {

    /**
     * Touch point inside the view at press; subtracting it from raw coordinates keeps the same
     * spot of the button under the finger while dragging.
     */
    private float startX;
    private float startY;
    /**
     * Latest raw screen position, updated on press and move; which side of screenWidth / 2 it
     * falls on picks the edge to snap to.
     */
    private float downX;
    private float downY;
    private int floatSize;

    private Float statubarDymicHeight;
    private float statubarActualHeight;
    private int screenHeight;
    private int screenWidth;

    private int floatLeftDiffSize;
    private int floatRigthDiffSize;

    /**
     * Last y sent to the window, reused when the timer tucks the button away.
     */
    private float finalLocatedY;
    /**
     * Raw position at press, the reference point for the tap slop test.
     */
    private float firstDownX;
    private float firstDownY;

    private int realScreenWidth;

    /**
     * Captured once in the constructor and not updated if the device rotates.
     */
    private boolean isPortrait;

    /**
     * Fires once, 4 s after start, and does nothing on ticks. It is cancelled on each press so the
     * button cannot tuck away while it is being touched.
     */
    private final CountDownTimer timer = new CountDownTimer(4000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

            if (MyWindowManager.getIv_float() != null) {

                // Tucks past the edge while keeping y: with floatSize 100 the left x is -45 and
                // the right x is realScreenWidth - 65. This is skipped when getIv_float returns
                // null.
                if (downX > screenWidth / 2) {
                    MyWindowManager.updateFloatLocation(realScreenWidth - floatRigthDiffSize, finalLocatedY);
                } else {
                    MyWindowManager.updateFloatLocation(-floatLeftDiffSize, finalLocatedY);
                }
                setFloatImgViewBlurry();
            }
        }
    };

    public void startTimer() {
        timer.start();
    }

    public FloatImageView(Context context) {
        super(context);

        //获取状态栏高度
        statubarActualHeight = ResourceUtil.getStatusBarActualHeight(context);
        statubarDymicHeight = ResourceUtil.getStatusBarDynamicHeight(context);
        System.out.println("statubarDymicHeight:" + statubarDymicHeight);
        floatSize = ResourceUtil.getDimensionPixelSize(context, "float_view_size");
        //通过代码测得iv_float和ll_float的边界差值为0.45
        floatLeftDiffSize = (int) (ResourceUtil.getDimensionPixelSize(context, "float_view_size") * 0.45);
        // The right tuck uses 0.65 of the size instead of 0.45, so the two sides hide different
        // amounts.
        floatRigthDiffSize = (int) (ResourceUtil.getDimensionPixelSize(context, "float_view_size") * 0.65);

        // Screen size is read once, here; it sets the midline and the vertical clamp.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Starts at half opacity, matching the look after a timer tuck.
        setFloatImgViewBlurry();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Full opacity on press, unless the panel is already open.
                if (!isDetailOpen()) {
                    setFloatImgViewNormal();
                }

                startX = event.getX();
                startY = event.getY();
                firstDownX = event.getRawX();
                firstDownY = event.getRawY();
                downX = event.getRawX();
                downY = event.getRawY();
                // Stops a pending tuck while the finger is down.
                timer.cancel();
                break;

            case MotionEvent.ACTION_MOVE:

                downX = event.getRawX();
                downY = event.getRawY();

                // Movement within the slop, or while the panel is open, leaves the window still,
                // so small jitter during a tap does not drag it.
                if (!isDetailOpen() && !isTap()) {
                    float updateY = downY - startY;
                    updateFloatLocation(downX - startX, updateY);
                }
                break;

            // A tap is a release within the touch slop of the press; a longer movement counts as a
            // drag.
            case MotionEvent.ACTION_UP:
                //点击图标打开或关闭弹框
                if (isTap()) {
                    finalLocatedY = downY - startY;
                    System.out.println("up-finalY:" + finalLocatedY);
                    if (downX > screenWidth / 2) {
                        // Right-side snaps depend on realScreenWidth, which stays 0 until
                        // setRealWidth is called.
                        updateFloatLocation(realScreenWidth - floatSize, finalLocatedY);
                    } else {
                        updateFloatLocation(0, finalLocatedY);
                    }

                    // Closing the panel restarts the tuck timer; opening does not, so the button
                    // stays visible while the panel is open. The side flag passed along is true
                    // when the release is on the left half.
                    if (isDetailOpen()) {
                        timer.start();
                        MyWindowManager.closeDetail(downX < screenWidth / 2);
                    } else {
                        MyWindowManager.openDetail(downX < screenWidth / 2);
                    }

                }

                //移动到指定区域处理
                if (Math.abs(downX - startX) > 0 && !isTap() && !isDetailOpen()) {
                    float updateY = downY - startY;

                    // Clamps y between the status bar height and screenHeight - floatSize - status
                    // bar height; for example, screen 1920, size 100 and bar 60 keep y within
                    // 60..1760.
                    if (updateY < statubarDymicHeight) {
                        updateY = statubarDymicHeight;
                    }

                    if (updateY > screenHeight - floatSize - statubarDymicHeight) {
                        updateY = screenHeight - statubarDymicHeight - floatSize;
                    }
                    if (downX > screenWidth / 2) {
                        updateFloatLocation(realScreenWidth - floatSize, updateY);
                    } else {
                        updateFloatLocation(0, updateY);
                    }
                    // A drag release restarts the 4 s tuck timer.
                    timer.start();
                }
                break;
        }

        // The default ImageView handling decides the return value.
        return super.onTouchEvent(event);
    }

    private boolean isTap() {
        // Uses the system's scaled touch slop, checked per axis against the press position; with a
        // slop of 24 px, a 30 px horizontal drift counts as a drag.
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return Math.abs(downX - firstDownX) <= slop && Math.abs(downY - firstDownY) <= slop;
    }

    private void updateFloatLocation(float x, float y) {
        MyWindowManager.updateFloatLocation(x, y);
        // Keeps finalLocatedY in step with every move, so the timer tucks the button at the last
        // y.
        finalLocatedY = y;
    }

    private void setFloatImgViewNormal() {
        setAlpha(1f);
    }

    private void setFloatImgViewBlurry() {
        setAlpha(0.5f);
    }

    public void setRealWidth(int w) {
        realScreenWidth = w;
    }

    private boolean isDetailOpen() {
        // Panel state is owned by MyWindowManager and read fresh on each check.
        return MyWindowManager.isDetailOpen();
    }

    public int getFloatSize() {
        return floatSize;
    }

    public boolean isPortrait() {
        return isPortrait;
    }
}
