/*
 * Subclasses the library grid that supports header and footer views, changing only the item
 * position that click listeners receive.
 */
package com.meldavel.ui_library.generalWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * 可以添加头部和尾部的GridView, addHeaderView/addFooterView 需在 setAdapter 之前调用
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 点击的位置按整个网格计算: 头部占的格子(头部数 * 列数)也算在内, 由调用者自己跳过
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // A null listener clears the click handler instead of being wrapped.
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header cells are added to the position: with 1 header and 3 columns, a click
                // reported as 2 is passed on as 2 + 1 * 3 = 5.
                listener.onItemClick(parent, view, position + getHeaderViewCount() * getNumColumns(), id);
            }
        });
    }
}
