/*
 * A horizontally scrolling tab strip that implements Indicator. setAdapter rebuilds the tabs
 * inside one LinearLayout, each with weight 1 so that spare width is shared when the tabs fit.
 * setCurrentItem marks the chosen tab, restyles every tab and scrolls the chosen one toward the
 * centre. During paging, onPageScrolled blends the two tabs in motion and records the position and
 * offset that dispatchDraw uses to slide the ColorBar. Tab clicks are only reported; the selection
 * changes only through setCurrentItem.
 */
package com.meldavel.ui_library.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.meldavel.ui_library.indicator.slidebar.ColorBar;
import com.meldavel.ui_library.indicator.utils.OnTransitionTextListener;

/**
 * 可以横向滚动的标签栏: 标签放不下时可以滚动, 放得下时平分宽度;
 * 选中的标签由 OnTransitionTextListener 改变颜色和大小, 下方画 ColorBar 滑块
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private final LinearLayout tabLayout;
    private ColorBar scrollBar;
    private OnTransitionTextListener onTransitionListener;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem;
    private int preSelectItem;
    /**
     * 页面滑动的位置, 滑块画在 scrollPosition 和下一个标签之间
     */
    private int scrollPosition;
    /**
     * Fraction from 0 to 1 of the way from scrollPosition toward the next tab.
     */
    private float scrollOffset;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the tab row to the view's width when the tabs are narrower, which
        // lets the weights share the space.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ColorBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionTextListener onTransitionListener) {
        this.onTransitionListener = onTransitionListener;
        updateTabs();
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        tabLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.getViewForTab(i, null, tabLayout);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemSelectedListener != null) {
                        // currentItem is reported as the previous selection; the click itself
                        // leaves the selection unchanged.
                        onItemSelectedListener.onItemSelected(v, position, currentItem);
                    }
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the selection inside the new tab count; with zero tabs it becomes 0, and
        // dispatchDraw then finds no tab to draw under.
        if (currentItem >= adapter.getCount()) {
            currentItem = 0;
        }
        scrollPosition = currentItem;
        scrollOffset = 0;
        updateTabs();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        preSelectItem = currentItem;
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        updateTabs();
        View tab = tabLayout.getChildAt(item);
        if (tab != null) {
            // 让选中的标签尽量居中
            int x = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
            // Example: a tab at left 300 with width 100 in a 400-wide view gives x = 300 + 50 -
            // 200 = 150; HorizontalScrollView clamps values past either end.
            if (anim) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public int getPreSelectItem() {
        return preSelectItem;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        // An offset of 0 means the pager rests on position, so the styling from updateTabs is left
        // as is; the bounds check skips the last page, which has no next tab.
        if (onTransitionListener != null && positionOffset > 0 && position + 1 < tabLayout.getChildCount()) {
            // 滑动中的两个标签按滑动比例过渡, 其他标签不变
            onTransitionListener.onTransition(tabLayout.getChildAt(position), 1 - positionOffset);
            onTransitionListener.onTransition(tabLayout.getChildAt(position + 1), positionOffset);
        }
        invalidate();
    }

    private void updateTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == currentItem);
            if (onTransitionListener != null) {
                onTransitionListener.onTransition(tab, i == currentItem ? 1 : 0);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the bar lies over them; nothing is drawn without a bar or a
        // tab at scrollPosition.
        View tab = tabLayout.getChildAt(scrollPosition);
        if (scrollBar == null || tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabLayout.getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            // Both edges are interpolated: going from a tab at 0..100 toward one at 100..250 with
            // offset 0.5, the bar spans 50..175.
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        // Tab edges are relative to tabLayout, so its left is added; the bar sits on the bottom of
        // this view.
        scrollBar.draw(canvas, left + tabLayout.getLeft(), right + tabLayout.getLeft(), getHeight());
    }
}
