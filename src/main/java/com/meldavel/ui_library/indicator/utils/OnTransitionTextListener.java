/*
 * Styles a tab TextView for a selection level from 0 to 1. Each ARGB channel is blended between
 * the unselected and selected colour, and the text size is blended too once sizes are set. The
 * setters read resources and return this for chaining.
 */
package com.meldavel.ui_library.indicator.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 标签(TextView)的选中效果: 文字颜色和大小随选中程度在未选中和选中之间变化
 */
public class OnTransitionTextListener {
    private int selectColor = Color.BLACK;
    private int unSelectColor = Color.GRAY;
    /**
     * -1 means no size is set; the text size changes only after setSizeId supplies a positive
     * selected size.
     */
    private float selectSize = -1;
    private float unSelectSize = -1;

    public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
        selectColor = context.getResources().getColor(selectColorId);
        unSelectColor = context.getResources().getColor(unSelectColorId);
        return this;
    }

    public OnTransitionTextListener setSizeId(Context context, int selectSizeId, int unSelectSizeId) {
        selectSize = context.getResources().getDimension(selectSizeId);
        unSelectSize = context.getResources().getDimension(unSelectSizeId);
        return this;
    }

    /**
     * @param selectPercent 0 为未选中, 1 为选中
     */
    public void onTransition(View view, float selectPercent) {
        // Every view passed in must be a TextView, or the cast throws ClassCastException.
        TextView textView = (TextView) view;
        textView.setTextColor(Color.argb(
                mix(Color.alpha(unSelectColor), Color.alpha(selectColor), selectPercent),
                mix(Color.red(unSelectColor), Color.red(selectColor), selectPercent),
                mix(Color.green(unSelectColor), Color.green(selectColor), selectPercent),
                mix(Color.blue(unSelectColor), Color.blue(selectColor), selectPercent)));
        if (selectSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    unSelectSize + (selectSize - unSelectSize) * selectPercent);
        }
    }

    private static int mix(int from, int to, float percent) {
        // A linear blend truncated toward zero: mix(128, 255, 0.5) = (int) 191.5 = 191.
        return (int) (from + (to - from) * percent);
    }
}
