/*
 * A header-and-footer grid that requests more data when scrolling stops near its last item. The
 * scroll listener set in every constructor stores the range reported by onScroll, and
 * onScrollStateChanged passes control to isScrollCompleted. That method calls onLoadMore, and
 * through it the registered OnLoadMoreListener, once the grid is idle at the bottom. It only does
 * so while no load is running and canLoad is true.
 */
package com.meldavel.ui_library.ultimateListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.meldavel.ui_library.generalWidget.GridViewWithHeaderAndFooter;

public class BasicUltimateGridViewWithHead extends GridViewWithHeaderAndFooter {

    /**
     * Cached by onScroll and consumed by isScrollCompleted, together with the visible and total
     * counts.
     */
    private int currentFirstVisibleItem;

    private int currentVisibleItemCount;
    private int currentScrollState;
    private int totalItemCounts;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading = false;
    private boolean canLoad = true;

    public BasicUltimateGridViewWithHead(Context context) {
        super(context);
        init(context);
    }

    public BasicUltimateGridViewWithHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BasicUltimateGridViewWithHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    /**
     * Replaces any scroll listener the base class had; a later setOnScrollListener call from
     * outside would drop the load-more behaviour.
     */
    AbsListView.OnScrollListener loadMoreOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            currentScrollState = scrollState;
            BasicUltimateGridViewWithHead.this.isScrollCompleted();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;
            totalItemCounts = totalItemCount;
        }

    };

    private void isScrollCompleted() {
        // Example: 30 items, first visible 25, 4 visible gives 29 >= 29, so a load fires one item
        // short of the true end. A visible count of 0, as before first layout, never fires.
        if (currentVisibleItemCount > 0 && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && currentFirstVisibleItem + currentVisibleItemCount >= totalItemCounts - 1) {
            /** if user scroll to bottom and data is not loading.. load more **/
            if (!isLoading && canLoad) {
                isLoading = true;
                onLoadMore();
            }
        }
    }

    private void init(Context context) {
        setOnScrollListener(loadMoreOnScrollListener);
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }

    /**************************************
     * Extra
     *******************************************************/
    /**
     * add load more listener to listview
     *
     * @param onLoadMoreListener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * call back to load more data
     */
    public void onLoadMore() {
        // Throws if no listener was registered. The loading flag goes back to false right after
        // the synchronous loadMore call, so work the listener starts asynchronously is not tracked
        // here.
        onLoadMoreListener.loadMore();
        isLoading = false;
    }

    public void canLoad(boolean canLoad) {
        // false blocks every later load request until true is passed again.
        this.canLoad = canLoad;
    }

}
