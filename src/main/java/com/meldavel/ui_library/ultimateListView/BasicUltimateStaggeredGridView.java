/*
 * A staggered grid that calls a listener for more data once scrolling stops near its end, and that
 * carries a footer. The constructors attach an AbsListView.OnScrollListener and inflate a footer
 * view. Scroll callbacks store the visible range, and state changes run isScrollCompleted, which
 * triggers onLoadMore at the bottom. isLoading and canLoad decide whether that call happens, and
 * the footer can be shown or hidden on request.
 */
package com.meldavel.ui_library.ultimateListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.meldavel.ui_library.R;
import com.meldavel.ui_library.staggredGridView.StaggeredGridView;

public class BasicUltimateStaggeredGridView extends StaggeredGridView {

    /**
     * Filled by onScroll and compared, with the visible and total counts, in isScrollCompleted.
     */
    private int currentFirstVisibleItem;

    private int currentVisibleItemCount;
    private int currentScrollState;
    private int totalItemCounts;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading = false;
    private boolean canLoad = true;
    /**
     * Created in init; setFooterVisibility relies on it being set there.
     */
    private View footerView;

    public BasicUltimateStaggeredGridView(Context context) {
        super(context);
        init(context);
    }


    public BasicUltimateStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BasicUltimateStaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    /**
     * AbsListView scroll-state constants are used here, so the check depends on the base grid
     * reporting SCROLL_STATE_IDLE when motion stops.
     */
    AbsListView.OnScrollListener loadMoreOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            currentScrollState = scrollState;
            BasicUltimateStaggeredGridView.this.isScrollCompleted();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;
            totalItemCounts = totalItemCount;
        }

    };

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // Installed before the footer is added, so later footer layout changes are reported
        // through this listener too.
        setOnScrollListener(loadMoreOnScrollListener);
        //addFooter
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // No parent is given, so root layout attributes in the footer XML are ignored.
        footerView = layoutInflater.inflate(R.layout.layout_basic_ultimate_listview_footer, null);
        addFooterView(footerView);
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }

    private void isScrollCompleted() {
        // Example: 12 items, first 6, 5 visible gives 11 >= 11 and fires; with 4 visible it gives
        // 10 and waits. Nothing fires while the visible count is 0.
        if (currentVisibleItemCount > 0 && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && currentFirstVisibleItem + currentVisibleItemCount >= totalItemCounts - 1) {
            /** if user scroll to bottom and data is not loading.. load more **/
            if (!isLoading && canLoad) {
                // Set before the callback so a state change raised during loadMore cannot start a
                // second request.
                isLoading = true;
                onLoadMore();
            }
        }
    }


    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * call back to load more data
     */
    public void onLoadMore() {
        // Throws if setOnLoadMoreListener was never called. The flag is reset immediately after
        // the call returns.
        onLoadMoreListener.loadMore();
        isLoading = false;
    }

    public void canLoad(boolean canLoad) {
        // While false, isScrollCompleted skips the callback even at the bottom.
        this.canLoad = canLoad;
    }

    public void setFooterVisibility(int visibility) {
        // Accepts View.VISIBLE, View.INVISIBLE or View.GONE.
        footerView.setVisibility(visibility);
    }

    /**
     * Not supported; always throws AbstractMethodError.
     */
    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }
}
