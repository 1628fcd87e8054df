/*
 * Shows a payment dialog that lists pay channels, keeps at most one of them checked, and turns the
 * checked channel into a pay-URL request. setPayTypeBean and setPayParams must run before show()
 * and before the pay tap, because show() builds the adapter from payTypeBean and doPay reads both.
 * The selection lives in each channel bean's isCheck flag, which the item listener, the row
 * checkboxes and the pay button all share. The scheme of the returned URL picks an in-app web page
 * or an external app, and then all dialogs close.
 */
package com.zaltaro.nativesdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaro.nativesdk.DialogFactory;
import com.zaltaro.nativesdk.PayParams;
import com.zaltaro.nativesdk.floatboll.CommonUtils;
import com.zaltaro.nativesdk.floatboll.GKInnerSdk;
import com.zaltaro.nativesdk.floatboll.VelbeTorManager;
import com.zaltaro.nativesdk.floatboll.PayConfirmPolling;
import com.zaltaro.nativesdk.module.GetPayUrlBean;
import com.zaltaro.nativesdk.module.PayTypeBean;
import com.zaltaro.nativesdk.network.NetworkCallBack;
import com.zaltaro.nativesdk.request.GetPayUrlRequest;
import com.zaltaro.nativesdk.utils.BitmapUtil;
import com.zaltaro.nativesdk.utils.ResourceUtil;
import com.zaltaro.nativesdk.utils.ToastUtil;
import com.zaltaro.nativesdk.utils.TokenUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 支付弹窗
 */
public class PayDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvPayAmount;
    private ImageView payIvBack;
    private ListView lvPay;
    private Button btPay;

    private PayTypeBean payTypeBean;
    private PayParams payParams;

    /**
     * Created in show(); the item and pay handlers both read its payTypeList.
     */
    private PayTypeAdapter mAdapter;

    public PayDialog(Context context) {
        super(context);
    }

    public void setPayTypeBean(PayTypeBean payTypeBean) {
        // Needs tvPayAmount already bound by initChildView. The label is enter_game_amount divided
        // by the message rate, plus a currency suffix, so 600 and 10 show 60元.
        this.payTypeBean = payTypeBean;
        tvPayAmount.setText(payTypeBean.getMsg().getEnter_game_amount() / payTypeBean.getMsg().getRate() + "元");
        // Preselecting the first channel lets pay work without a tap. With an empty list nothing
        // is checked, and the pay tap does nothing.
        if (this.payTypeBean.getMsg().getGame_pay_channel_list().size() > 0) {
            this.payTypeBean.getMsg().getGame_pay_channel_list().get(0).isCheck = true;
        }
    }

    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    @Override
    public void initChildView() {
        payIvBack = (ImageView) findViewByName("pay_iv_back");
        lvPay = (ListView) findViewByName("lv_pay");
        btPay = (Button) findViewByName("bt_pay");

        tvPayAmount = (TextView) findViewByName("tv_pay_amount");

        btPay.setOnClickListener(this);
        payIvBack.setOnClickListener(this);
        // Clears every flag, sets only the tapped row, then redraws so the checkboxes follow. The
        // position indexes the same list the adapter draws.
        lvPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (PayTypeBean.MsgBean.GamePayChannelListBean item : mAdapter.payTypeList) {
                    item.isCheck = false;
                }
                mAdapter.payTypeList.get(position).isCheck = true;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Pay uses the first checked channel; when none is checked the tap is ignored.
        if (v == payIvBack) {
            DialogFactory.dismissDialogByType(DialogFactory.TYPE_PAY);
        } else if (v == btPay) {
            for (PayTypeBean.MsgBean.GamePayChannelListBean item : mAdapter.payTypeList) {
                if (item.isCheck) {
                    doPay(item);
                    break;
                }
            }
        }
    }

    /**
     * Builds the form from the stored login tokens, payParams and the chosen channel. The dialog
     * changes only when the reply arrives.
     */
    private void doPay(final PayTypeBean.MsgBean.GamePayChannelListBean item) {
        Map<String, String> map = new HashMap<>();
        map.put("login_key", TokenUtil.getLoginKey(baseContext));
        map.put("open_id", TokenUtil.getOpenId(baseContext));
        map.put("serverid", payParams.getServer_id());
        map.put("callback", payParams.getQueryId());
        map.put("role_name", payParams.getRoleName());
        map.put("pay_channel_id", item.getId());
        map.put("game_amount", String.valueOf(payTypeBean.getMsg().getEnter_game_amount()));
        // The money sent uses the chosen channel's exchange_rate, not the message rate behind the
        // label, so 600 with rate 10 sends 60.
        map.put("money", "" + payTypeBean.getMsg().getEnter_game_amount() / item.getExchange_rate());

        GetPayUrlRequest getPayUrlRequest = new GetPayUrlRequest(baseContext, map, new NetworkCallBack<GetPayUrlBean>() {
            @Override
            public void onSuccess(GetPayUrlBean getPayUrlBean) {

                // next_url decides the route. http and https open the inner web screen with the
                // pay action code, while "alipays" and "weixin" go to the system as VIEW intents.
                // Putting the constant first in equals handles a null scheme, which then matches
                // no branch.
                String next_url = getPayUrlBean.getMsg().getPay_param().getNext_url();
                Uri uri = Uri.parse(next_url);
                String scheme = uri.getScheme();
                if ("https".equals(scheme) || "http".equals(scheme)) {
                    Intent intent = new Intent(baseContext, GKInnerSdk.class);
                    intent.putExtra("code", GKInnerSdk.PAY_ACTION_CODE);
                    intent.putExtra("url", next_url);
                    baseContext.startActivity(intent);
                } else if ("alipays".equals(scheme)) {
                    // startActivity throws when no app takes the scheme, and the catch shows the
                    // install hint. Polling for the result starts only after a launch succeeds and
                    // only when a listener is registered, and it needs baseContext to be an
                    // Activity.
                    try {
                        baseContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(next_url)));
                        if (VelbeTorManager.mListener != null) {
                            PayConfirmPolling.polling((Activity) baseContext, VelbeTorManager.mListener);
                        }
                    } catch (Exception e) {
                        ToastUtil.show(baseContext, "请先安装支付宝再操作");
                    }
                } else if ("weixin".equals(scheme)) {
                    // The install check runs before the intent is fired. When the app is missing,
                    // only a hint shows and no polling starts.
                    if (CommonUtils.isInstalledPackage(baseContext, "com.tencent.mm")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri wxUri = Uri.parse(next_url);
                        intent.setData(wxUri);
                        baseContext.startActivity(intent);
                        if (VelbeTorManager.mListener != null) {
                            PayConfirmPolling.polling((Activity) baseContext, VelbeTorManager.mListener);
                        }
                    } else {
                        ToastUtil.show(baseContext, "请先安装微信再操作");
                    }
                }

                // Runs after every branch, failed launches and unmatched schemes included, so the
                // flow closes once a URL arrives.
                DialogFactory.dismissAllDialog();
            }
        });
        getPayUrlRequest.requestGo();
    }

    @Override
    public void show() {
        super.show();

        mAdapter = new PayTypeAdapter(baseContext, payTypeBean.getMsg().getGame_pay_channel_list());

        lvPay.setAdapter(mAdapter);
    }

    @Override
    public String getLayoutName() {
        return "dialog_pay";
    }

    @Override
    protected int getRootViewHeight() {
        // Returning the width makes the root view square.
        return getRootViewWidth();
    }

    /**
     * Draws one row per channel with an icon, a name and a checkbox that mirrors isCheck. Rows
     * read only the beans, so the dialog changes the flags and calls notifyDataSetChanged to
     * redraw.
     */
    private static final class PayTypeAdapter extends BaseAdapter {

        private Context context;

        public List<PayTypeBean.MsgBean.GamePayChannelListBean> payTypeList;

        public PayTypeAdapter(Context context, List<PayTypeBean.MsgBean.GamePayChannelListBean> payTypeList) {
            this.payTypeList = payTypeList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return payTypeList == null ? 0 : payTypeList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            view = View.inflate(context, ResourceUtil.getLayoutId(context, "item_pay_type"), null);
            final ImageView iv = view.findViewById(ResourceUtil.getViewId(context, "iv_pay_icon"));
            TextView tv = view.findViewById(ResourceUtil.getViewId(context, "tv_pay_name"));
            CheckBox cb = view.findViewById(ResourceUtil.getViewId(context, "cb_pay_type"));
            final PayTypeBean.MsgBean.GamePayChannelListBean gamePayChannelListBean = payTypeList.get(i);
            tv.setText(gamePayChannelListBean.getName());

            cb.setChecked(gamePayChannelListBean.isCheck);

            // A bitmap kept on the bean skips the download. The first load stores its result there
            // for later redraws.
            if (gamePayChannelListBean.bitmap != null) {
                iv.setImageBitmap(gamePayChannelListBean.bitmap);
            } else {
                BitmapUtil.getBitmapByUrl(context, gamePayChannelListBean.getIcon(), new BitmapUtil.BitmapCallback() {
                    @Override
                    public void showImg(Bitmap bitmap) {
                        gamePayChannelListBean.bitmap = bitmap;
                        iv.setImageBitmap(bitmap);
                    }
                });
            }

            return view;
        }
    }
}
