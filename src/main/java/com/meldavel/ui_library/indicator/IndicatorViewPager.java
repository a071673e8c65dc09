/*
 * Links a tab indicator and a ViewPager both ways. A tab click moves the pager without animation.
 * A page change selects the matching tab with animation and then notifies an optional listener
 * with the previous and new positions. Scroll progress is forwarded so the indicator's bar and tab
 * styling follow the finger. One IndicatorFragmentPagerAdapter feeds both sides: tab views to the
 * indicator, fragments to the pager.
 */
package com.meldavel.ui_library.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把标签指示器 Indicator 和 ViewPager 连在一起: 点击标签切换页面, 切换页面时选中对应标签
 * 页面和标签都由 IndicatorFragmentPagerAdapter 提供
 */
public class IndicatorViewPager {
    private final Indicator indicatorView;
    private final ViewPager viewPager;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        // Tab clicks only move the pager and never touch the indicator's selection directly; that
        // selection follows from onPageSelected below.
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                IndicatorViewPager.this.viewPager.setCurrentItem(select, false);
            }
        });
        // setOnPageChangeListener keeps a single listener, so setting another one on this pager
        // later would cut the indicator off from page changes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrentItem(position, true);
                if (onIndicatorPageChangeListener != null) {
                    // With ScrollIndicatorView, getPreSelectItem now returns the tab that was
                    // selected before this page, because setCurrentItem has just stored it.
                    onIndicatorPageChangeListener.onIndicatorPageChange(indicatorView.getPreSelectItem(), position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        indicatorView.setAdapter(adapter);
        viewPager.setAdapter(adapter.pagerAdapter);
        // Syncs the indicator to the pager's current page without animation, in case the pager is
        // not on page 0.
        indicatorView.setCurrentItem(viewPager.getCurrentItem(), false);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public Indicator getIndicatorView() {
        return indicatorView;
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener onIndicatorPageChangeListener) {
        this.onIndicatorPageChangeListener = onIndicatorPageChangeListener;
    }

    public OnIndicatorPageChangeListener getOnIndicatorPageChangeListener() {
        return onIndicatorPageChangeListener;
    }

    public interface OnIndicatorPageChangeListener {
        void onIndicatorPageChange(int preItem, int currentItem);
    }

    /**
     * 每页一个Fragment的适配器, getViewForTab 提供第 position 页的标签
     */
    public static abstract class IndicatorFragmentPagerAdapter implements Indicator.IndicatorAdapter {
        private final FragmentPagerAdapter pagerAdapter;
        /**
         * Holds a fragment that became primary before it was added, together with its position in
         * pendingPosition, until finishUpdate can pass it on.
         */
        private Object pendingPrimary;
        private int pendingPosition;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
                }

                /**
                 * 页面可见的提示等页面加入之后(finishUpdate)才给, 页面常在可见时用 getActivity() 加载数据
                 */
                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    // A fragment that is not yet added is held back, and its super.setPrimaryItem
                    // call is deferred to finishUpdate, after the pending fragment transaction has
                    // been committed.
                    if (((Fragment) object).isAdded()) {
                        super.setPrimaryItem(container, position, object);
                    } else {
                        pendingPosition = position;
                        pendingPrimary = object;
                    }
                }

                @Override
                public void finishUpdate(ViewGroup container) {
                    super.finishUpdate(container);
                    // If the fragment is still not added, it stays pending and is retried on the
                    // next finishUpdate; a later setPrimaryItem replaces it.
                    if (pendingPrimary != null && ((Fragment) pendingPrimary).isAdded()) {
                        Object primary = pendingPrimary;
                        // Cleared before the call, so the deferred item is passed on at most once.
                        pendingPrimary = null;
                        super.setPrimaryItem(container, pendingPosition, primary);
                    }
                }
            };
        }

        public abstract Fragment getFragmentForPage(int position);

        /**
         * 见 PagerAdapter.getItemPosition
         */
        public int getItemPosition(Object object) {
            // The default keeps every page in place on notifyDataSetChanged; override it to return
            // POSITION_NONE for pages that must be rebuilt.
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }
}
