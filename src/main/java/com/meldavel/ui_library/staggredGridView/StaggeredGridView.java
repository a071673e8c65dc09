/*
 * A staggered grid view that adds nothing of its own: each of the three constructors hands its
 * arguments straight to the library grid it extends, so XML inflation works unchanged.
 */
package com.meldavel.ui_library.staggredGridView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 瀑布流GridView, 列数等属性见 com.etsy.android.grid.StaggeredGridView
 */
public class StaggeredGridView extends com.etsy.android.grid.StaggeredGridView {

    public StaggeredGridView(Context context) {
        super(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
