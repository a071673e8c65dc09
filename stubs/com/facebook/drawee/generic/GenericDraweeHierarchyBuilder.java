/*
 * Stand-in for Fresco's GenericDraweeHierarchyBuilder (com.facebook.drawee): the served Fresco needs
 * native libraries that do not load here. Builds a GenericDraweeHierarchy (stand-in).
 */
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class GenericDraweeHierarchyBuilder {
    private int fadeDuration = 300;
    private Drawable placeholderImage;

    public GenericDraweeHierarchyBuilder(Resources resources) {
    }

    public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
        this.fadeDuration = fadeDuration;
        return this;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable placeholderImage) {
        this.placeholderImage = placeholderImage;
        return this;
    }

    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(fadeDuration, placeholderImage);
    }
}
