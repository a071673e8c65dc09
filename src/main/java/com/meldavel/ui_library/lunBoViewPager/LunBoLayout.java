/*
 * Stacks a LunBoViewPager with a ViewPagerFocusView on top of it, 20 pixels high and 20 pixels
 * above the bottom edge, and starts or pauses the pager's timer. pauseLunbo and startLunbo share
 * the ifStartLunbo flag, so repeated calls never stop or start the timer twice in a row.
 * onHiddenChange maps a hidden state to pauseLunbo and a visible one to startLunbo.
 */
package com.meldavel.ui_library.lunBoViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class LunBoLayout extends FrameLayout {
    private LunBoViewPager pager;
    private ViewPagerFocusView focusView;
    /**
     * Starts false, so the first startLunbo always calls startTimer, and a pauseLunbo before any
     * start calls nothing.
     */
    private boolean ifStartLunbo = false;
    public LunBoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new LunBoViewPager(context);
        addView(pager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        focusView = new ViewPagerFocusView(context);
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = 20;
        addView(focusView, params);
    }
    public LunBoViewPager getViewPager() {
        return pager;
    }
    public ViewPagerFocusView getViewPagerFocusView()
    {
        return focusView;
    }
    public void pauseLunbo()
    {
        if (null != pager)
        {
            if (ifStartLunbo)
            {
               pager.stopTimer();
            }
            ifStartLunbo = false;
        }
    }
    public void startLunbo()
    {
        if (null != pager)
        {
            if (!ifStartLunbo)
            {
                pager.startTimer();
            }
            ifStartLunbo = true;
        }
    }
    public void onHiddenChange(boolean hidden)
    {
        if (hidden)
        {
            pauseLunbo();
        }
        else
        {
            startLunbo();
        }
    }
}
