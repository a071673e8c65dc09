/*
 * Defines what a tab strip must offer so IndicatorViewPager can drive it. An adapter supplies the
 * tab views, and tab clicks are reported to a listener. Page scroll progress is fed in so the
 * selection effect can follow the pager.
 */
package com.meldavel.ui_library.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * 标签指示器: 显示 IndicatorAdapter 提供的标签, 点击标签时通知 OnItemSelectedListener
 */
public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener);

    /**
     * 选中第 item 个标签
     */
    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    /**
     * 上一次选中的标签
     */
    int getPreSelectItem();

    /**
     * 页面滑动时调用, 让选中效果和滑块跟着移动
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    interface IndicatorAdapter {
        int getCount();

        View getViewForTab(int position, View convertView, ViewGroup container);
    }

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }
}
