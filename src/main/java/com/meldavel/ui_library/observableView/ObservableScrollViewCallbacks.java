/*
 * Receives scroll position changes, touch-down events, and up-or-cancel events carrying a
 * ScrollState.
 */
package com.meldavel.ui_library.observableView;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
    void onDownMotionEvent();
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
