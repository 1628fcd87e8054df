/*
 * Builds a popup list from a copy of the saved account names, taken once at construction. Tapping
 * a row reports that name to the listener and closes the popup. Tapping a row's delete control
 * removes the account from storage and from the local copy, refreshes the list and reports the
 * deletion, leaving the popup open. Storage changes made elsewhere do not show until a new popup
 * is built.
 */
package com.zaltaro.nativesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltaro.nativesdk.utils.AccountUtil;
import com.zaltaro.nativesdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已保存账号的下拉列表：点一行选中，点“删除”删掉该账号。
 */
public class AccountMorePopWindow extends PopupWindow {

    public interface OnItemChoose {
        void onItemChoose(String name);

        void onItemDelete(String name);
    }

    private final Context context;
    /**
     * This local copy is what the adapter shows and what row positions index into. Only
     * deleteAccount changes it after construction.
     */
    private final List<String> accountList = new ArrayList<>();
    private final AccountAdapter mAdapter = new AccountAdapter();
    private OnItemChoose listener;

    public AccountMorePopWindow(Context context, int type) {
        super(context);
        this.context = context;
        accountList.addAll(AccountUtil.getAccountList(context));

        View view = View.inflate(context, ResourceUtil.getLayoutId(context, "pop_account_more"), null);
        ListView lvAccount = view.findViewById(ResourceUtil.getViewId(context, "lv_account_more"));
        lvAccount.setAdapter(mAdapter);
        lvAccount.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // position indexes the same list the adapter reads, so after a deletion the
                    // tapped row still maps to the name shown on it.
                    listener.onItemChoose(accountList.get(position));
                }
                // The popup closes even when no listener is set.
                dismiss();
            }
        });

        setContentView(view);
        setWidth(ResourceUtil.dp2px(context, 260));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set because on older Android versions an outside touch
        // dismisses the popup only when it has one.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Outside-touchable together with focusable makes a tap outside close the popup and sends
        // key events to it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setListener(OnItemChoose listener) {
        this.listener = listener;
    }

    /**
     * Storage is updated first, then the local list and the adapter, so the listener runs after
     * the displayed list already lacks the name.
     */
    private void deleteAccount(String name) {
        AccountUtil.deleteAccount(context, name);
        accountList.remove(name);
        mAdapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onItemDelete(name);
        }
    }

    private final class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int i) {
            return accountList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids shift whenever an earlier account is
            // deleted.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A new row is inflated every time and the recycled view is ignored, so each row gets
            // a fresh click listener with no leftover binding.
            view = View.inflate(context, ResourceUtil.getLayoutId(context, "item_account_more"), null);
            TextView tvName = view.findViewById(ResourceUtil.getViewId(context, "tv_account_name"));
            TextView tvDelete = view.findViewById(ResourceUtil.getViewId(context, "tv_account_delete"));
            // The name is captured as final so a click deletes the name shown on that row, not
            // whatever sits at index i later.
            final String name = accountList.get(i);
            tvName.setText(name);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAccount(name);
                }
            });
            return view;
        }
    }
}
