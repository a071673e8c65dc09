/*
 * A Scroller that ignores the requested duration and always runs for 800 ms on a quintic ease-out
 * curve. initViewPagerScroll installs it in a ViewPager by setting the pager's private mScroller
 * field through reflection.
 */
package com.meldavel.ui_library.lunBoViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 通过反射替换ViewPager的Scroller, 让翻页动画以固定的时长滑动
 */
public class ViewPagerScrollReflect extends Scroller {
    private static final int SCROLL_DURATION = 800;

    private static final Interpolator INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            // (t - 1)^5 + 1 starts fast and eases into 1: t = 0.5 gives 1 - 0.03125 = 0.96875.
            return t * t * t * t * t + 1.0f;
        }
    };

    public ViewPagerScrollReflect(Context context) {
        super(context, INTERPOLATOR);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(viewPager, this);
        } catch (Exception e) {
            // If the lookup fails, the error is printed and the pager keeps its own scroller.
            e.printStackTrace();
        }
    }
}
