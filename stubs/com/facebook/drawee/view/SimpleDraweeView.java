/*
 * Stand-in for Fresco's SimpleDraweeView (com.facebook.drawee): the served Fresco needs native
 * libraries that do not load here. An ImageView that hands image loading on to Picasso, showing the
 * hierarchy's placeholder while the image loads.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class SimpleDraweeView extends ImageView {
    private GenericDraweeHierarchy hierarchy;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }

    @Override
    public void setImageURI(Uri uri) {
        RequestCreator request = Picasso.with(getContext()).load(uri);
        if (hierarchy != null) {
            if (hierarchy.getPlaceholderImage() != null) {
                request.placeholder(hierarchy.getPlaceholderImage());
            }
            if (hierarchy.getFadeDuration() == 0) {
                request.noFade();
            }
        }
        request.into(this);
    }
}
