/*
 * A swipe-menu list with a footer row that asks a listener for more data when the user stops
 * scrolling at the end. The constructors install a scroll listener and inflate and attach the
 * footer. onScroll saves the first-visible index and the counts, and every scroll-state change
 * re-evaluates them in isScrollCompleted. That method calls onLoadMore, which forwards to the
 * registered OnLoadMoreListener, when the list is idle and near its last item. The isLoading and
 * canLoad flags gate the call, and setFooterVisibility lets callers show or hide the footer.
 */
package com.meldavel.ui_library.ultimateListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.meldavel.ui_library.R;
import com.meldavel.ui_library.swipeMenu.SwipeMenuListView;

public class BasicUltimateSwipeListView extends SwipeMenuListView {

    /**
     * Written by onScroll, read only in isScrollCompleted together with the next two counts.
     */
    private int currentFirstVisibleItem;

    private int currentVisibleItemCount;
    private int currentScrollState;
    private int totalItemCounts;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading = false;
    private boolean canLoad = true;
    /**
     * Non-null once init has run in any constructor.
     */
    private View footerView;

    public BasicUltimateSwipeListView(Context context) {
        super(context);
        init(context);
    }


    public BasicUltimateSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BasicUltimateSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    /**
     * Setting this listener in init takes the scroll-listener slot of the base list; replacing it
     * later stops load-more checks.
     */
    AbsListView.OnScrollListener loadMoreOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            currentScrollState = scrollState;
            BasicUltimateSwipeListView.this.isScrollCompleted();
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
        // Example: 40 items, first 33, 6 visible gives 39 >= 39, so the callback fires one item
        // before the true end. Flings that stop mid-list fail the third test and do nothing.
        if (currentVisibleItemCount > 0 && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && currentFirstVisibleItem + currentVisibleItemCount >= totalItemCounts - 1) {
            /** if user scroll to bottom and data is not loading.. load more **/
            if (!isLoading && canLoad) {
                // Raised before calling out, so any scroll-state change during loadMore sees
                // isLoading and returns.
                isLoading = true;
                onLoadMore();
            }
        }
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // Registered before the footer is attached, so the cached counts are updated from the
        // first scroll event.
        setOnScrollListener(loadMoreOnScrollListener);
        //addFooter
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, which means layout attributes on the footer's root element
        // are not applied.
        footerView = layoutInflater.inflate(R.layout.layout_basic_ultimate_listview_footer, null);
        addFooterView(footerView);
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
     * @param onLoadMoreListener set listener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * call back to load more data
     */
    public void onLoadMore() {
        // A null listener throws here. isLoading returns to false as soon as loadMore returns, so
        // only the synchronous call is guarded.
        onLoadMoreListener.loadMore();
        isLoading = false;
    }

    /**
     * set can load
     *
     * @param canLoad if true when scroll to the end can send listener and the loading status will set to true otherwise will not send listener.
     */
    public void canLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    /**
     * set footer visibility
     *
     * @param visibility set visibility
     */
    public void setFooterVisibility(int visibility) {
        // Expects a View visibility constant; the footer stays attached whichever value is passed.
        footerView.setVisibility(visibility);
    }
}
