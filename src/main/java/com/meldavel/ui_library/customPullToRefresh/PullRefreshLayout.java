/*
 * Exposes the support library SwipeRefreshLayout under a local name, with both standard
 * constructors so layout XML can inflate it with attributes.
 */
package com.meldavel.ui_library.customPullToRefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新的布局, 下拉时回调 OnRefreshListener.onRefresh(), 刷新完成后调用 setRefreshing(false)
 */
public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
