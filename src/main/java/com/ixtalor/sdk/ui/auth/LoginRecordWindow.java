/*
 * Dropdown popup listing saved mobile-login records below an anchor view. create must be called
 * once before show, isShowing or dismiss, since it builds the popup and adapter. show reloads the
 * MOBILE records each time and matches the anchor's width. Tapping a row passes that record to the
 * item callback and closes the popup. Tapping a row's close icon deletes the record from the store
 * and the list while the popup stays open. Every dismissal, including one after a row tap, runs
 * the dismiss callback.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号登录记录弹窗：点击使用该号码，点击删除移除记录
 */
public class LoginRecordWindow {

    private final Activity activity;
    /**
     * Single list backing the adapter; cleared and refilled on each show, and shrunk by row
     * deletes.
     */
    private final List<LoginRecord> records = new ArrayList<>();
    private PopupWindow popupWindow;
    private View anchor;
    private BaseAdapter adapter;
    private OnConsumer<LoginRecord> onItemClickCallback;
    private Runnable onDismissCallback;

    public LoginRecordWindow(Activity activity) {
        this.activity = activity;
    }

    public void create(View anchor) {
        this.anchor = anchor;
        // Inflated with a null root; the popup's size comes from its constructor and from setWidth
        // in show.
        View content = LayoutInflater.from(activity).inflate(ResHelper.getLayout(activity, "xt_popwind_login_record"), null);
        ListView listView = ResHelper.findViewById(content, "list");
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickCallback != null) {
                    // The record is read before dismiss, and dismiss then triggers the dismiss
                    // callback as well.
                    onItemClickCallback.accept(records.get(position));
                }
                dismiss();
            }
        });
        // The last argument makes the popup focusable.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismissCallback != null) {
                    onDismissCallback.run();
                }
            }
        });
    }

    public void setOnItemClickCallback(OnConsumer<LoginRecord> callback) {
        this.onItemClickCallback = callback;
    }

    public void setOnDismissCallback(Runnable callback) {
        this.onDismissCallback = callback;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show() {
        records.clear();
        // A null result is treated as no records.
        List<LoginRecord> list = AccountManager.with().findLoginRecordByType(AuthType.MOBILE);
        if (list != null) {
            records.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // Width is copied from the anchor at show time so the list lines up with the view it drops
        // from.
        popupWindow.setWidth(anchor.getWidth());
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so a row layout is inflated only when there is none to reuse.
                convertView = LayoutInflater.from(activity).inflate(ResHelper.getLayout(activity, "xt_popwind_login_record_item"), parent, false);
            }
            TextView account = ResHelper.findViewById(convertView, "tv_loginid");
            account.setText(records.get(position).getAccount());
            // The listener is set again on every bind so it captures this row's current position.
            ResHelper.findViewById(convertView, "iv_close").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by position from the list, deletes the stored record by its id, then
                    // redraws. With three records, closing row 1 leaves two, and the old row 2
                    // moves to position 1.
                    AccountManager.with().deleteRecordsById(records.remove(position).getId());
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
