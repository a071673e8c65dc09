/*
 * A ViewPager whose finger swiping stays off until setCanScroll(true). While it is off, both touch
 * methods return false, but setCurrentItem still changes pages from code.
 */
package com.meldavel.ui_library.indicator.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手指左右滑动的ViewPager, 默认不能滑动, setCanScroll(true) 后才可以
 */
public class ViewPagerExx extends ViewPager {
    private boolean canScroll = false;

    public ViewPagerExx(Context context) {
        super(context);
    }

    public ViewPagerExx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && short-circuits, so while disabled the pager's own handling never sees the event and
        // it is not consumed here.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
