/*
 * Holds a click wrapper that drops quick repeat taps and a helper that sizes a ListView to fit all
 * of its rows.
 */
package com.ixtalor.sdk.core.util;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View工具
 */
public class ViewHelper {

    /**
     * 两次点击的最小间隔
     */
    private static final long CLICK_INTERVAL = 500;

    private ViewHelper() {
    }

    /**
     * 防止重复点击
     */
    public static void setSingleClick(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Starting at minus the interval lets the very first tap pass even when
            // elapsedRealtime is still small. Each wrapped view keeps its own time.
            private long lastClickTime = -CLICK_INTERVAL;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // A dropped tap leaves lastClickTime unchanged: after a tap accepted at 1000 ms, a
                // tap at 1300 is dropped and one at 1600 passes.
                if (now - lastClickTime < CLICK_INTERVAL) return;
                lastClickTime = now;
                listener.onClick(v);
            }
        });
    }

    /**
     * 按内容设置ListView的高度
     */
    public static void autoCalculateListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so three 40 px rows with 2 px dividers give 120 + 4 =
        // 124, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
