package com.meldavel.ui_library.observableView;

import android.view.ViewGroup;

/**
 * Interface for views whose vertical scrolling can be observed and controlled.
 */
public interface Scrollable {
    /** Sets a callback object that receives scroll events */
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);
    /**
     * Sets the {@link android.view.ViewGroup} that intercepts touch events
     * on behalf of this view.
     */
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);
    /**
     * Returns the current scrollY of the inner view.
     *
     * @return current scrollY value of inner view
     */
    int getCurrentScrollY();
    /** Scrolls vertically(y)  to the specified value */
    void scrollVerticallyTo(int scrollY);
}
