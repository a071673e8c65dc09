/*
 * Exposes the library gesture attacher under a local name; the constructor attaches it to the
 * given ImageView.
 */
package com.meldavel.ui_library.photoView;

import android.widget.ImageView;

/**
 * PhotoView 的手势处理, 回调接口 OnPhotoTapListener 等见 uk.co.senab.photoview.PhotoViewAttacher
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
