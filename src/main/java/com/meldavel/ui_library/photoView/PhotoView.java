/*
 * Exposes the library zoomable image view under a local name and adds clearZoom.
 */
package com.meldavel.ui_library.photoView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片, 手势见 uk.co.senab.photoview.PhotoView
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 恢复到未缩放的状态
     */
    public void clearZoom() {
        // Jumps to the minimum scale; false skips the animation, so the reset shows at once.
        setScale(getMinimumScale(), false);
    }
}
