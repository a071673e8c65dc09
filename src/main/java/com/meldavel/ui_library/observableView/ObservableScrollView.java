/*
 * Subclasses the library ObservableScrollView so callers can register the local
 * ObservableScrollViewCallbacks, which are adapted to the library callback type.
 */
package com.meldavel.ui_library.observableView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可以监听滚动的ScrollView, 滚动和触摸通过 ObservableScrollViewCallbacks 回调
 */
public class ObservableScrollView extends com.github.ksoichiro.android.observablescrollview.ObservableScrollView
        implements Scrollable {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setScrollViewCallbacks(final ObservableScrollViewCallbacks listener) {
        // This calls the library overload, chosen by the library type of the argument, so it does
        // not recurse; a null listener clears the callbacks.
        setScrollViewCallbacks(listener == null ? null
                : new com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                listener.onScrollChanged(scrollY, firstScroll, dragging);
            }

            @Override
            public void onDownMotionEvent() {
                listener.onDownMotionEvent();
            }

            @Override
            public void onUpOrCancelMotionEvent(com.github.ksoichiro.android.observablescrollview.ScrollState scrollState) {
                // ScrollState is mapped by constant name, so the local enum needs a constant for
                // each library state; null stays null.
                listener.onUpOrCancelMotionEvent(scrollState == null ? null : ScrollState.valueOf(scrollState.name()));
            }
        });
    }
}
