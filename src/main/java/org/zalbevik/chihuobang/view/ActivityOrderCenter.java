/*
 * Builds an order-center screen with a toolbar and four tabs that page between order lists.
 * onCreate sets up the toolbar, then initFragment links a scroll indicator to a paging view
 * through an IndicatorViewPager whose adapter is the inner class. The adapter draws each tab from
 * tabTitles and returns one pre-built FragmentOrder per tab, with the order state to show placed
 * in its arguments. tabTitles, fragments and the inflater are shared between initFragment and the
 * adapter, so all three must be set before setAdapter is called.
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

/**
 * 订单中心
 */
public class ActivityOrderCenter extends BaseSlidingActionBarActivity {
    /**
     * Bundle key under which getFragmentForPage stores each page's order-state code for its
     * fragment.
     */
    public static String ORDER_STATE            = "order_state";
    /**
     * The order of these titles fixes the tab count and, by index, which state code from
     * getFragmentForPage each page receives.
     */
    private String[] tabTitles = {"全部", "待支付", "已支付", "待评价"};
    private ViewPagerExx viewPager;
    private ScrollIndicatorView indicator;
    private LayoutInflater inflate;
    private IndicatorViewPager indicatorViewPager;
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_center);
        //设置标题
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
        TextView txt_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txt_title.setText("订单支付");
        initFragment();
    }

    private void initFragment() {
        viewPager = (ViewPagerExx) findViewById(R.id.tab_viewPager);
        indicator = (ScrollIndicatorView) findViewById(R.id.tab_indicator);
        indicator.setScrollBar(new ColorBar(this, Color.rgb(255, 102, 153), 5));
        int selectColorId        = R.color.app_theme;
        int unSelectColorId      = R.color.main;
        int unSelectSizeId       = R.dimen.tab_top_fontsize_unselect;
        int selectSizeId         = R.dimen.tab_top_fontsize_unselect;
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this,selectColorId,unSelectColorId).setSizeId(this,selectSizeId,unSelectSizeId));
        // Sized from tabTitles so that the adapter's getCount and the fragment indices stay in
        // step; adding a title also needs a fragment and a state code.
        fragments = new Fragment[tabTitles.length];
        fragments[0] = new FragmentOrder();
        fragments[1] = new FragmentOrder();
        fragments[2] = new FragmentOrder();
        fragments[3] = new FragmentOrder();
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCanScroll(true);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // Must be assigned before setAdapter, because getViewForTab inflates tab views through
        // this field.
        inflate = LayoutInflater.from(this);
        indicatorViewPager.setAdapter(new OrderCenterIndicatorAdapter(getSupportFragmentManager()));
    }

    private class OrderCenterIndicatorAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        public OrderCenterIndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            // position is always below getCount, so the modulo leaves it unchanged; for example,
            // position 2 gives "已支付".
            textView.setText(tabTitles[position % tabTitles.length]);
            textView.setPadding(30, 0, 30, 0);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Bundle bundle = new Bundle();
            // Maps tab index to state code: tab 0 ("全部") gets -1, tab 1 gets 0, tab 2 gets 1 and
            // tab 3 gets 2. These match the codes ActivityOrderDetail uses for unpaid, paid and
            // awaiting review.
            int []order_states = {-1, 0, 1, 2};
            bundle.putInt(ORDER_STATE, order_states[position]);
            // The same fragment instance is returned every time for a position, and each call
            // replaces its arguments with a fresh bundle.
            fragments[position].setArguments(bundle);
            return fragments[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // 这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED,
            // 表示数据没变化不用更新.notifyDataChange的时候重新调用getViewForPage
            return PagerAdapter.POSITION_NONE;
        }
    }
}
