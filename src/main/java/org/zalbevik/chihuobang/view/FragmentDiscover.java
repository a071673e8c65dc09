/*
 * Hosts three tabs of dishes, activities and news in a ViewPagerExx, paired with a scrolling
 * indicator through IndicatorViewPager. The three page fragments are created once, stored in an
 * array and handed out by index. selectPage tracks the current page, and both page changes and
 * visibility changes use it to show the host ActivityMain's filter action only on the dish page.
 * makeFilter forwards to the dish page, and the host must be an ActivityMain for these casts to
 * succeed.
 */
package org.zalbevik.chihuobang.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.ui_library.indicator.IndicatorViewPager;
import com.meldavel.ui_library.indicator.ScrollIndicatorView;
import com.meldavel.ui_library.indicator.slidebar.ColorBar;
import com.meldavel.ui_library.indicator.utils.OnTransitionTextListener;
import com.meldavel.ui_library.indicator.utils.ViewPagerExx;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;

public class FragmentDiscover extends BaseFragment {
    /**
     * The array length sets both the page count and the fragment array size. Each title's index
     * must match the fragment stored at that index.
     */
    private String[] tabTitles = { "创意菜品", "线下活动", "美食资讯" };
    private ScrollIndicatorView indicator;
    private ViewPagerExx viewPager;
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    private Fragment[] fragments;

    /**
     * Starts at 0, so the filter action is shown if visibility arrives before any page change.
     */
    private int selectPage = 0;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.fragment_discover);
        initViewPagerFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (selectPage == 0) {
                ((ActivityMain) getActivity()).getActionFilter().setVisibility(View.VISIBLE);
            } else {
                ((ActivityMain) getActivity()).getActionFilter().setVisibility(View.INVISIBLE);
            }
        }
    }

    private void initViewPagerFragment() {
        viewPager = (ViewPagerExx) findViewById(R.id.tab_viewPager);
        indicator = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
        // Indicator bar in a fixed pink, 5 units thick.
        indicator.setScrollBar(new ColorBar(getActivity(), Color.rgb(255, 102, 153), 5));

        int selectColorId = R.color.app_theme;
        int unSelectColorId = R.color.main;
        // Both sizes use the same dimension, so only the text colour changes between selected and
        // unselected tabs.
        int selectSizeId = R.dimen.tab_top_fontsize_unselect;
        int unSelectSizeId = R.dimen.tab_top_fontsize_unselect;
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(getActivity(),
                selectColorId, unSelectColorId).setSizeId(getActivity(), selectSizeId, unSelectSizeId));

        fragments = new Fragment[tabTitles.length];
        fragments[0] = new FragmentDish();
        fragments[1] = new FragmentAct();
        fragments[2] = new FragmentNews();
        // With three pages, a limit of 2 keeps every page within reach of the current one, so none
        // is destroyed once created.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        inflate = LayoutInflater.from(getActivity());
        // Uses the child fragment manager because the pages are nested inside this fragment.
        indicatorViewPager.setAdapter(new DiscoverIndicatorAdapter(getChildFragmentManager()));
        // This listener keeps the indicator in step itself by forwarding both selection and scroll
        // events to it.
        indicatorViewPager.getViewPager().setOnPageChangeListener(onPageChangeListener);
    }

    protected void makeFilter() {
        // Only the dish page supports filtering. The cast relies on index 0 holding a
        // FragmentDish.
        if (fragments[0] != null) {
            ((FragmentDish) fragments[0]).makeFilter();
        }
    }

    private ViewPagerExx.OnPageChangeListener onPageChangeListener = new ViewPagerExx.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Recorded so setUserVisibleHint can restore the filter action for this page later.
            selectPage = position;
            indicatorViewPager.getIndicatorView().setCurrentItem(position, true);
            // Any indicator page-change listener is told the previous and the new position.
            if (indicatorViewPager.getOnIndicatorPageChangeListener() != null) {
                indicatorViewPager
                        .getOnIndicatorPageChangeListener()
                        .onIndicatorPageChange(indicatorViewPager.getIndicatorView().getPreSelectItem(), position);
            }
            // the filter action only applies to the dish page
            if (position == 0) {
                ((ActivityMain) getActivity()).getActionFilter().setVisibility(View.VISIBLE);
            } else {
                ((ActivityMain) getActivity()).getActionFilter().setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicatorViewPager.getIndicatorView().onPageScrolled(position, positionOffset, positionOffsetPixels);
        }


        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private class DiscoverIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public DiscoverIndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused; only a missing one is inflated from tab_top, whose
            // root must be a TextView for the cast below.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            // The modulo keeps the index in range, for example position 4 maps to title 1.
            textView.setText(tabTitles[position % tabTitles.length]);
            textView.setPadding(30, 0, 30, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Returns the same stored instance on every call.
            return fragments[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing item keeps its position, so a
            // data-set change makes it rebuild its pages.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
