/*
 * Stand-in for Fresco's GenericDraweeHierarchy (com.facebook.drawee): the served Fresco needs native
 * libraries that do not load here. Holds what SimpleDraweeView (stand-in) shows while an image loads.
 */
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchy {
    final int fadeDuration;
    final Drawable placeholderImage;

    GenericDraweeHierarchy(int fadeDuration, Drawable placeholderImage) {
        this.fadeDuration = fadeDuration;
        this.placeholderImage = placeholderImage;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public Drawable getPlaceholderImage() {
        return placeholderImage;
    }
}
