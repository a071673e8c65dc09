/*
 * A GridView that asks a listener for more data when the user stops scrolling near the end of its
 * items. Every constructor installs a scroll listener. onScroll caches the visible range, and each
 * change of scroll state hands that range to isScrollCompleted, which calls onLoadMore once the
 * grid is idle at the bottom. The isLoading and canLoad flags gate that call, and canLoad is
 * switched from outside through canLoad(boolean).
 */
package com.meldavel.ui_library.ultimateListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

public class BasicUltimateGridView extends GridView {

    /**
     * Latest firstVisibleItem from onScroll; with the two counts below it is read only by
     * isScrollCompleted.
     */
    private int currentFirstVisibleItem;

    private int currentVisibleItemCount;
    private int currentScrollState;
    private int totalItemCounts;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading = false;
    private boolean canLoad = true;

    public BasicUltimateGridView(Context context) {
        super(context);
        init(context);
    }


    public BasicUltimateGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BasicUltimateGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    /**
     * onScroll only caches positions; the load check runs on state changes, so it fires after a
     * drag or fling settles rather than on every onScroll call.
     */
    AbsListView.OnScrollListener loadMoreOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            currentScrollState = scrollState;
            BasicUltimateGridView.this.isScrollCompleted();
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
        // Needs something visible, an idle grid, and the last visible index reaching the item
        // before the end. With 20 items, first 12 and 7 visible, 12 + 7 = 19 >= 19 triggers a
        // load.
        if (currentVisibleItemCount > 0 && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && currentFirstVisibleItem + currentVisibleItemCount >= totalItemCounts - 1) {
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
        // setOnLoadMoreListener must have been called first, as the listener is used without a
        // null check; isLoading is cleared as soon as loadMore returns, so it only blocks re-entry
        // during that call.
        onLoadMoreListener.loadMore();
        isLoading = false;
    }

    public void canLoad(boolean canLoad) {
        // While false, reaching the bottom never calls onLoadMore, whatever isLoading holds.
        this.canLoad = canLoad;
    }

}
