/*
 * Shows the user's comments in two tabs, one for pending comments and one for finished ones. Each
 * tab is a fragment inside a swipeable pager tied to a scrolling tab indicator. initFragment
 * styles the indicator, creates the fragments in the same order as tabTitles and connects
 * indicator and pager through an IndicatorViewPager. The inner adapter supplies a label view and a
 * fragment for each position.
 */
package org.zalbevik.chihuobang.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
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
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;

public class ActivityMyComment extends BaseSlidingActionBarActivity {
    /**
     * Title order must match the fragment indexes 0 and 1 filled in initFragment.
     */
    private String[] tabTitles = new String[]{"待评价", "已评价"};
    private Fragment[] fragments;

    private ScrollIndicatorView indicator;
    private ViewPagerExx viewPager;

    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_comment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText("我的评价");

        initFragment();
    }
    private void initFragment(){
        viewPager = (ViewPagerExx) findViewById(R.id.tab_viewPager);
        indicator = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
        indicator.setScrollBar(new ColorBar(this, Color.rgb(255, 102, 153), 5));
        int selectColorId = R.color.app_theme;
        int unSelectColorId = R.color.main;
        // Both size ids are the same resource, so only the text color changes between selected and
        // unselected tabs.
        int selectSizeId = R.dimen.tab_top_fontsize_unselect;
        int unSelectSizeId = R.dimen.tab_top_fontsize_unselect;
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, selectColorId, unSelectColorId).setSizeId(this, selectSizeId, unSelectSizeId));

        // The array is sized from tabTitles but only indexes 0 and 1 are filled, so adding a title
        // without adding a fragment makes getFragmentForPage return null.
        fragments = new Fragment[tabTitles.length];

        fragments[0] = new FragmentMyCommentWait();
        fragments[1] = new FragmentMyCommentOk();

        viewPager.setOffscreenPageLimit(0);
        viewPager.setCanScroll(true);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        // inflate must be set before setAdapter, because getViewForTab uses it to build the tab
        // views.
        inflate = LayoutInflater.from(this);
        indicatorViewPager.setAdapter(new MyCommentIndicatorAdapter(getSupportFragmentManager()));
    }

    private class MyCommentIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyCommentIndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // The tab_top root is cast straight to TextView below, so that layout's root must
                // be a TextView.
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            // The modulo keeps the title index in range even if position goes past the number of
            // tabs.
            textView.setText(tabTitles[position % tabTitles.length]);
            textView.setPadding(30, 0, 30, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // The same fragment objects from initFragment are returned on every call.
            return fragments[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no page keeps its position, so every page is
            // rebuilt whenever the data set changes.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
