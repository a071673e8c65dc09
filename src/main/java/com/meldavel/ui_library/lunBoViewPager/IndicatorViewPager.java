package com.meldavel.ui_library.lunBoViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * IndicatorViewPager is a {@link FrameLayout} containing a {@link ViewPager} as
 * the content and a {@link ViewPagerFocusView} on the bottom acting as a
 * way of indicating how many pages there is and which page is currently
 * viewed.
 */
public class IndicatorViewPager extends FrameLayout {
    private ViewPager pager;
    private ViewPagerFocusView focusView;
    /**
     * Constructs an Indicator View Pager.
     *
     * @param context
     */
    public IndicatorViewPager(Context context) {
        this(context, null);
    }
    /**
     * Constructs an Indicator View pager.
     *
     * @param context
     * @param attrs
     */
    public IndicatorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        focusView = new ViewPagerFocusView(context);
        // Sizes here are raw pixels, not dp: a 20 px tall indicator strip held 20 px above the
        // bottom edge.
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20);
        params.gravity = Gravity.BOTTOM;
        params.bottomMargin = 20;
        addView(focusView, params);
        // Runs after the pager is created, because initViewPagerScroll receives that pager
        // instance.
        ViewPagerScrollReflect viewPagerScroller = new ViewPagerScrollReflect(getContext());
        viewPagerScroller.initViewPagerScroll(pager);
    }
    /**
     * Returns ViewPager's instance that is being used in IndicatorViewPager.
     *
     * @return
     */
    public ViewPager getViewPager() {
        return pager;
    }
    /**
     * Returns ViewPagerFocusView's instance that is being used in IndicatorViewPager.
     *
     * @return
     */
    public ViewPagerFocusView getFocusView() {
        return focusView;
    }
    /**
     * Sets a PagerAdapter that will be used by ViewPager to populate views
     * shown in the paging area.
     *
     * @param adapter
     */
    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        // setOnPageChangeListener keeps a single listener, so a listener set on the pager before
        // this call is replaced.
        pager.setOnPageChangeListener(new GuidePageChangeListener());
        // The page count is read once here; later changes to the adapter's count do not reach the
        // indicator until setAdapter is called again.
        focusView.setCount(adapter.getCount());
        // Syncs the indicator with the pager's current item, which need not be 0.
        focusView.setCurrentIndex(pager.getCurrentItem());
    }
    /**
     * Returns the associated PagerAdapter object.
     *
     * @return
     */
    public PagerAdapter getAdapter() {
        return pager.getAdapter();
    }
    private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {
        }
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }
        /**
         * Only page selection moves the indicator; partial scroll progress is ignored.
         */
        public void onPageSelected(int position) {
            focusView.setCurrentIndex(position);
        }
    }
}
