/*
 * Contract for views of type T: exposes header, root and zoom views, applies styled attributes,
 * and reports zoom, parallax and hide-header state.
 */
package com.meldavel.ui_library.pullZoomView;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {
    public View getHeaderView();
    public T getPullRootView();
    public View getZoomView();
    public void handleStyledAttributes(TypedArray a);
    public boolean isHideHeader();
    public boolean isParallax();
    public boolean isPullToZoomEnabled();
    public boolean isZooming();
}
