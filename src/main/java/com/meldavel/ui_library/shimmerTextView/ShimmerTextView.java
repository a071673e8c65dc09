/*
 * Exposes the library shimmering TextView under a local name, with the three view constructors
 * needed for code and layout XML.
 */
package com.meldavel.ui_library.shimmerTextView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可以闪光的TextView, 由 Shimmer.start(ShimmerTextView) 启动
 */
public class ShimmerTextView extends com.romainpiel.shimmer.ShimmerTextView {

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
