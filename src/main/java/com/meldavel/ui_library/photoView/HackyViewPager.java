/*
 * A ViewPager whose touch interception swallows IllegalArgumentException and treats that event as
 * not intercepted.
 */
package com.meldavel.ui_library.photoView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的ViewPager: 图片缩放的多点触控会让 ViewPager 抛出 IllegalArgumentException, 这里忽略它
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the gesture with the child, such as a zooming PhotoView.
            return false;
        }
    }
}
