/*
 * A ListView with a footer row that asks a listener for more data when the user stops scrolling at
 * the bottom. Construction wires a scroll listener and inflates the footer layout. onScroll
 * records the visible range, and onScrollStateChanged runs isScrollCompleted, which calls
 * onLoadMore when the list is idle and near the end. isLoading and canLoad gate that call, and
 * setFooterVisibility shows or hides the footer from outside.
 */
package com.meldavel.ui_library.ultimateListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.meldavel.ui_library.R;

public class BasicUltimateListView extends ListView {

    /**
     * Last firstVisibleItem from onScroll; read with the visible and total counts in
     * isScrollCompleted.
     */
    private int currentFirstVisibleItem;

    private int currentVisibleItemCount;
    private int currentScrollState;
    private int totalItemCounts;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading = false;
    private boolean canLoad = true;
    /**
     * Inflated once in init, so it is non-null after any constructor returns.
     */
    private View footerView;

    public BasicUltimateListView(Context context) {
        super(context);
        init(context);
    }


    public BasicUltimateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BasicUltimateListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    /**
     * Caching in onScroll and checking on state change means at most one check per scroll gesture
     * settling.
     */
    AbsListView.OnScrollListener loadMoreOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            currentScrollState = scrollState;
            BasicUltimateListView.this.isScrollCompleted();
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
        // totalItemCount reported by ListView includes the footer row, so with 10 data items plus
        // the footer (total 11), first 4 and 6 visible gives 10 >= 10 and fires before the footer
        // itself scrolls into view.
        if (currentVisibleItemCount > 0 && currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && currentFirstVisibleItem + currentVisibleItemCount >= totalItemCounts - 1) {
            /** if user scroll to bottom and data is not loading.. load more **/
            if (!isLoading && canLoad) {
                isLoading = true;
                onLoadMore();
            }
        }
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        // Must come before any scrolling so the cached counts are filled when the first state
        // change arrives.
        setOnScrollListener(loadMoreOnScrollListener);
        //addFooter
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root layout's own layout attributes from XML are not
        // applied.
        footerView = layoutInflater.inflate(R.layout.layout_basic_ultimate_listview_footer, null);
        // Added once here; the footer stays part of the list for its lifetime and is only shown or
        // hidden through setFooterVisibility.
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
     * @param onLoadMoreListener
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * call back to load more data
     */
    public void onLoadMore() {
        // Requires a registered listener, which is called without a null check. isLoading drops
        // back to false once loadMore returns.
        onLoadMoreListener.loadMore();
        isLoading = false;
    }

    public void canLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    public void setFooterVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
        footerView.setVisibility(visibility);
    }
}
