/*
 * Shows one floating icon over an Activity, with two popup menus that open beside it and offer
 * user-center and customer-service entries. createFloat adds the icon through the Activity's
 * WindowManager and builds both menus. updateFloatLocation moves the icon. openDetail shows one
 * menu at the icon's height and hides the icon, and closeDetail or a tap on a menu item shows the
 * icon again. All state is static, so only one icon exists at a time, and removeFloat must run
 * before createFloat can build another one.
 */
package com.zaltaro.nativesdk.floatboll;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltaro.nativesdk.data.SdkData;
import com.zaltaro.nativesdk.module.LoginBean;
import com.zaltaro.nativesdk.utils.LogDogUtil;
import com.zaltaro.nativesdk.utils.ResourceUtil;

public class MyWindowManager {

    private static FloatImageView iv_float;//float 图标
    private static WindowManager wManager; //可以添加和删除view的管理者

    private static WindowManager.LayoutParams floatParams;//懸浮按鈕view 參數


    private static int screenWidth;//屏幕寬
    private static int screenHeight;//屏幕高度
    private static int realScreenWidth;//屏幕真實寬度


    private static PopupWindow mLeftDetailWindow;
    private static PopupWindow mRightDetailWindow;
    /**
     * The Activity that owns the icon; createFloat treats a non-null value as "already created",
     * and the click handlers and openDetail cast it to Activity.
     */
    private static Context mContext;

    //客服快捷入口布局
    private static View leftKFView;//左侧弹框的客服按钮
    private static View rightKFView;//右侧弹框的客服按钮
    private static float statuBarHeight;//通知栏高度
    /**
     * Kept only as a reference to the inflated left menu content.
     */
    private static View leftPopView;
    /**
     * Natural width of the right menu's content, measured once in initRightDetail and used by
     * openDetail to right-align that menu with the icon.
     */
    private static int popuWinWidth;//右边弹框宽度


    public static void createFloat(Context context){
        LoginBean loginBean = SdkData.getInstance().getLoginBean();
        if (loginBean != null) {
            LoginBean.MsgBean msg = loginBean.getMsg();
            // When the login data sets float_button to 0, any existing icon is torn down, nothing
            // new is built, and failures during removal are ignored.
            if (msg != null && msg.getFloat_button() == 0) {
                try {
                    removeFloat();
                } catch (Exception e) {

                }
                return;
            }
        }
        // The context is cast to Activity here and below, so any non-Activity context fails with
        // ClassCastException; a second call while an icon exists does nothing.
        if(iv_float!=null || mContext!=null || context==null || ((Activity)context).isFinishing()){
            return;
        }
        mContext=context;

        statuBarHeight=ResourceUtil.getStatusBarActualHeight(context);
        iv_float = new FloatImageView(context);
        iv_float.setImageResource(ResourceUtil.getDrawableId(context,"public_sdk_float_icon"));

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        //手机屏幕宽度
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;


        wManager = ((Activity)context).getWindowManager();


        Point pRealSize = new Point();
        // The real size includes system bars, so realScreenWidth can be larger than widthPixels;
        // the icon receives this width.
        wManager.getDefaultDisplay().getRealSize(pRealSize);
        realScreenWidth=pRealSize.x;

        iv_float.setRealWidth(realScreenWidth);

        floatParams = new WindowManager.LayoutParams();
        floatParams.format = PixelFormat.RGBA_8888;
        floatParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            floatParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        // With LEFT|TOP gravity, x and y are absolute offsets from the top-left corner.
        // updateFloatLocation relies on this.
        floatParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 不管横竖屏，尺寸固定
        floatParams.width= ResourceUtil.getDimensionPixelSize(context,"float_view_size");
        floatParams.height=ResourceUtil.getDimensionPixelSize(context,"float_view_size");
        // A negative x tucks the icon partly past the left edge; for a 100 px icon, x =
        // (int)(-45.0) = -45, so 45% is hidden at start.
        floatParams.x = (int)(-1*floatParams.width*0.45);
        // Portrait starts at mid-height and landscape at a quarter height; for screenHeight 1920
        // in portrait, y = 960.
        floatParams.y=screenHeight/(iv_float.isPortrait()?2:4);
        wManager.addView(iv_float, floatParams);

        // Both menus are built after floatParams is set because their height is taken from
        // floatParams.height.
        initLeftDetail(context);
        initRightDetail(context);
    }

    private static void initLeftDetail(Context context){
        if(mLeftDetailWindow==null){
            // The menu uses the same height as the icon so that it lines up with the icon's row
            // when shown at the icon's y.
            mLeftDetailWindow=new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT,floatParams.height);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//允许布局延伸到cutout区域
                mLeftDetailWindow.setIsLaidOutInScreen(true);
            }

            int layoutId = ResourceUtil.getLayoutId(context, "public_sdk_float_menu_left");
            View popView = View.inflate(context, layoutId, null);
            leftPopView=popView;
            TextView tvUC = (TextView) popView.findViewById(ResourceUtil.getViewId(context, "tv_uc"));
            TextView tvCS = (TextView) popView.findViewById(ResourceUtil.getViewId(context, "tv_cs"));
            leftKFView=tvCS;
            popView.findViewById(ResourceUtil.getViewId(context, "view_float"));
            // This is only the initial state; openDetail re-checks the customer-service entry with
            // showOrHideKeFu every time a menu opens.
            tvCS.setVisibility(Constant.isShowKefu? View.VISIBLE :View.GONE);

            //点击事件
            tvUC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each menu item restores the icon, which openDetail made transparent, before
                    // closing the menu and opening its screen.
                    iv_float.setAlpha(1f);
                    mLeftDetailWindow.dismiss();
                    VelbeTorManager.openUserCenter((Activity) mContext);
                }
            });
            tvCS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_float.setAlpha(1f);

                    mLeftDetailWindow.dismiss();
                    VelbeTorManager.openCustomerService((Activity) mContext);
                }
            });

            mLeftDetailWindow.setContentView(popView);
            // Disabling clipping lets showAtLocation place the menu partly or fully off the
            // visible area instead of pushing it inside.
            mLeftDetailWindow.setClippingEnabled(false);

        }
    }


    private static void initRightDetail(Context context){
        if(mRightDetailWindow==null){
            mRightDetailWindow=new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT,floatParams.height);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//允许布局延伸到cutout区域
                mRightDetailWindow.setIsLaidOutInScreen(true);
            }
            int layoutId = ResourceUtil.getLayoutId(context, "public_sdk_float_menu_right");
            View popView = View.inflate(context, layoutId, null);
            TextView tvUC = (TextView) popView.findViewById(ResourceUtil.getViewId(context, "tv_uc"));
            TextView tvCS = (TextView) popView.findViewById(ResourceUtil.getViewId(context, "tv_cs"));

            rightKFView=tvCS;

            popView.findViewById(ResourceUtil.getViewId(context, "view_float"));

            tvCS.setVisibility(Constant.isShowKefu? View.VISIBLE :View.GONE);
            //点击事件
            tvUC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_float.setAlpha(1f);
                    mRightDetailWindow.dismiss();
                    VelbeTorManager.openUserCenter((Activity) mContext);
                }
            });
            tvCS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_float.setAlpha(1f);
                    mRightDetailWindow.dismiss();
                    VelbeTorManager.openCustomerService((Activity) mContext);
                }
            });

            mRightDetailWindow.setContentView(popView);
            // A 0 spec is MeasureSpec.UNSPECIFIED, so the content is measured at its natural width
            // without a parent.
            popView.measure(0,0);
            popuWinWidth = mRightDetailWindow.getContentView().getMeasuredWidth();
            mRightDetailWindow.setClippingEnabled(false);

        }
    }


    /**
     * Clearing iv_float and mContext is what lets createFloat build a new icon. The menu windows
     * are dismissed and dropped, so the next createFloat recreates them for the new context.
     */
    public static void removeFloat() {
        if (iv_float != null && wManager != null) {
            wManager.removeViewImmediate(iv_float);
            iv_float = null;
            wManager=null;
            mContext=null;
        }
        // The menus are dismissed and dropped even when the icon branch above did not run.
        if(mLeftDetailWindow!=null){
            mLeftDetailWindow.dismiss();
            mLeftDetailWindow=null;
        }
        if(mRightDetailWindow!=null){
            mRightDetailWindow.dismiss();
            mRightDetailWindow=null;
        }
    }

    /**
     * Callable only after createFloat, since it writes floatParams and updates through wManager
     * and iv_float; with LEFT|TOP gravity, (0, 0) is the top-left corner.
     */
    public static void updateFloatLocation(float x, float y) {
        floatParams.x=(int)x;
        floatParams.y=(int)y;
        wManager.updateViewLayout(iv_float, floatParams);
    }


    /**
     * 关闭右侧或者左侧详情
     */
    public static void closeDetail(boolean isLeft){
        // Undoes the alpha 0 set by openDetail; the menu named by isLeft must exist, so this is
        // valid only between createFloat and removeFloat.
        iv_float.setAlpha(1f);
        if(isLeft){
            mLeftDetailWindow.dismiss();
        }else{
            mRightDetailWindow.dismiss();
        }

    }


    /**
     * Null, "" and "0" count as missing; for example "0" gives false and "12" gives true.
     */
    private static boolean valueIsValid(String value){
        if("0".equals(value)){
            return false;
        }
        if(TextUtils.isEmpty(value)){
            return false;
        }
        return true;

    }

    /**
     * 判断弹出客服快捷入口时，按钮是否显示出来
     */
    private static boolean isShowKeFu() {
        // The entry shows only when the global flag is on and both player id and server id are
        // present; without saved params it stays hidden.
        if(Constant.isShowKefu){
            KeFuRequestParams keFuInfoParams = SdkData.getInstance().getKeFuInfoParams();
            if(keFuInfoParams!=null){
                String player_id = keFuInfoParams.getPlayer_id();
                boolean playerRight = valueIsValid(player_id);
                String server_id = keFuInfoParams.getServer_id();
                boolean serverRight = valueIsValid(server_id);


                LogDogUtil.logDog("playerId:"+player_id+"serverId:"+server_id);

                return playerRight && serverRight;
            }
        }
        return false;
    }

    private static void showOrHideKeFu(View view){
        if (view != null) {
            if (isShowKeFu()) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 打开详情
     * @param isLeft true 表示左面，false 表示右面
     */
    public static void openDetail(boolean isLeft){

        int[] location = new int[2];
        // These are screen coordinates of the icon's top-left corner, which already include any
        // part placed off-screen.
        iv_float.getLocationOnScreen(location);//获取图标在屏幕上的x,y坐标
        int y=location[1];
        int x=location[0];

        // The decor view serves as the parent token for showAtLocation, so mContext must still be
        // the live Activity.
        View decorView = ((Activity)mContext).getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // This reuses the same array, so x and y must be read before it.
        decorView.getLocationOnScreen(location);
        int decorY=location[1];
        int decorX = location[0];
        System.out.println("沉浸模式x："+decorX);
        System.out.println("动态的statubarheight===="+decorY);
        System.out.println("动态的statubarheight="+rect.top);



        if(isLeft){
            //左侧切换客服快捷入口按钮
            showOrHideKeFu(leftKFView);
            //在图标所在高度弹出
            mLeftDetailWindow.showAtLocation(decorView,Gravity.NO_GRAVITY,0, y);
        }else{

            //右侧切换客服快捷入口按钮
            showOrHideKeFu(rightKFView);

            int kfWidth=0;
            // When the customer-service entry is hidden, its measured width is added to x,
            // shifting the right menu by that amount.
            if (rightKFView != null && rightKFView.getVisibility() == View.GONE) {
                kfWidth=rightKFView.getMeasuredWidth();
            }
            // x + icon size - menu width puts the menu's right edge at the icon's right edge; for
            // x 1000, size 120, width 400 and kfWidth 0, the menu starts at 720.
            mRightDetailWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, x+iv_float.getFloatSize()-popuWinWidth+kfWidth,y);
        }
        // The icon is hidden while a menu covers its spot; the menu item handlers and closeDetail
        // set alpha back to 1.
        iv_float.setAlpha(0f);
    }


    public static  FloatImageView getIv_float(){
        return iv_float;
    }


    /**
     * Both menus must exist, so this is valid only between createFloat and removeFloat.
     */
    public static boolean isDetailOpen() {
        return mLeftDetailWindow.isShowing() || mRightDetailWindow.isShowing();
    }
}
