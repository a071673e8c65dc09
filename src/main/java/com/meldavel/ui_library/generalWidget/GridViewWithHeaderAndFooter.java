package com.meldavel.ui_library.generalWidget;

import android.content.Context;
import android.util.AttributeSet;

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
}
