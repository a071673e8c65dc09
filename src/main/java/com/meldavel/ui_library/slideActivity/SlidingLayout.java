/*
 * A SlidingPaneLayout that can be switched off and that hands some horizontal drags to scrollable
 * children. Each gesture records its down X. A rightward move over a child for which canScrollLeft
 * holds is left to that child; every other case goes to the pane logic.
 */
package com.meldavel.ui_library.slideActivity;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滑动返回的布局: 第一个子View是上一个界面的截图, 第二个子View是当前界面, 向右滑动露出截图
 * 手指下的子View(如ViewPager)还能向左滚动时让它先滚动; setSlideable(false) 时不响应滑动
 */
public class SlidingLayout extends SlidingPaneLayout {

    private boolean slideable = true;
    private float downX;

    public SlidingLayout(Context context) {
        super(context);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideable) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A move counts as rightward when its x exceeds this value: a down at 100 followed by
            // a move at 130 qualifies.
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getX() > downX
                && canScrollLeft(this, (int) ev.getX(), (int) ev.getY())) {
            // Not intercepting lets a child that can still scroll with canScrollHorizontally(-1),
            // such as a ViewPager past its first page, take the drag instead of the pane.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slideable && super.onTouchEvent(ev);
    }

    /**
     * (x, y) 处的子View是否还能向左滚动, x 和 y 是相对 group 的坐标
     */
    private static boolean canScrollLeft(ViewGroup group, int x, int y) {
        // Children are checked from last to first, so the topmost child under the point is tested
        // first, and the check recurses into any ViewGroup found there.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            // Converts to child coordinates: with group scrollX 0 and a child at left 50, x 120
            // becomes 70.
            int childX = x + group.getScrollX() - child.getLeft();
            int childY = y + group.getScrollY() - child.getTop();
            if (child.getVisibility() == VISIBLE && childX >= 0 && childX < child.getWidth()
                    && childY >= 0 && childY < child.getHeight()
                    && (child.canScrollHorizontally(-1)
                    || child instanceof ViewGroup && canScrollLeft((ViewGroup) child, childX, childY))) {
                return true;
            }
        }
        return false;
    }

    public static class SimpleSlideListener extends SimplePanelSlideListener {
    }
}
