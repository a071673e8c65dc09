/*
 * Drives a dish photo carousel and a full-screen zoom overlay. instantiateItem builds one Fresco
 * view per URL in mPic. A tap on a photo runs zoomImageFromThumb, which loads the same list into
 * the activity's zoom pager, measures the thumbnail against layout_container, and grows the
 * overlay from there to full size while fading out the activity's original content. A tap inside
 * the zoom pager calls animationBack, which uses getScaleFinalBounds to shrink the overlay onto
 * the activity's indicator pager, or else fades it out. startBounds, the scale fields and
 * mCurrentAnimator are shared state between these steps.
 */
package org.zalbevik.chihuobang.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.ui_library.photoView.HackyViewPager;
import com.meldavel.ui_library.photoView.PhotoView;
import com.meldavel.ui_library.photoView.PhotoViewAttacher;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.view.ActivityDishDetail;

public class DishDetailImageAnimationPagerAdapter extends PagerAdapter {
    /**
     * Image URLs in page order. The zoom pager's SamplePagerAdapter holds this same list
     * reference, so both pagers read the same entries and count.
     */
    public List<String> mPic = new ArrayList<>();
    private Context mContext;
    private SimpleDraweeView draweeView;
    /**
     * viewPagerZoom, showLayout and txt are looked up from the hosting activity in
     * initBigViewPager, so they stay null until the first page has been instantiated.
     */
    public HackyViewPager viewPagerZoom;
    public RelativeLayout showLayout;
    private SamplePagerAdapter samplePagerAdapter;
    /**
     * The running zoom or return animation. It is cancelled before a new one starts and cleared by
     * its listener on end or cancel.
     */
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration = 300;
    /**
     * Rect the overlay starts from or returns to. zoomImageFromThumb writes it, and
     * getScaleFinalBounds rewrites it.
     */
    private Rect startBounds;
    private TextView txt;
    float startScale;
    /**
     * startScale is recomputed by each bounds calculation, and startScaleFinal keeps the value
     * that animationBack shrinks to.
     */
    float startScaleFinal;

    public DishDetailImageAnimationPagerAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mPic.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem always returns a SimpleDraweeView, which is an
        // ImageView subclass.
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each page gets a new view with centre crop, a 300 ms fade and the dish placeholder,
        // which shows until the image for this position arrives.
        draweeView = new SimpleDraweeView(mContext);

        draweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(300)
                .setPlaceholderImage(mContext.getResources().getDrawable(R.drawable.img_dish_photo))
                .build();
        draweeView.setHierarchy(hierarchy);
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewPager.LayoutParams.MATCH_PARENT;
        params.height = ViewPager.LayoutParams.MATCH_PARENT;
        draweeView.setLayoutParams(params);
        if (mPic != null) {
            draweeView.setImageURI(Uri.parse(mPic.get(position)));
        }
        container.addView(draweeView, 0);
        // The listener captures this page's position, so a tap opens the zoom overlay at the same
        // index.
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                zoomImageFromThumb(v, position);
            }
        });
        // Runs on every page creation and re-reads the same three views. It requires mContext to
        // be an Activity that contains show_layout, txt_show and expanded_image.
        initBigViewPager();
        return draweeView;
    }

    private void initBigViewPager() {
        showLayout = (RelativeLayout) ((Activity) mContext).findViewById(R.id.show_layout);
        txt = (TextView) ((Activity) mContext).findViewById(R.id.txt_show);
        viewPagerZoom = (HackyViewPager) ((Activity) mContext).findViewById(R.id.expanded_image);
    }

    private void zoomImageFromThumb(final View thumbView, final int position) {
        // Stops any running zoom or return animation so that the new one does not compete with the
        // old one over showLayout.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        // Each tap creates a fresh adapter over the same URL list. The counter is 1-based, so
        // tapping the third of five photos shows "3/5".
        samplePagerAdapter = new SamplePagerAdapter(mPic);
        viewPagerZoom.setAdapter(samplePagerAdapter);
        txt.setText((position + 1) + "/" + mPic.size());
        viewPagerZoom.setCurrentItem(position);
        viewPagerZoom.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Moves the activity's indicator pager to the page shown in the zoom pager, so the
            // return animation targets the current photo, and refreshes the counter.
            @Override
            public void onPageSelected(int position) {
                ((ActivityDishDetail) mContext).indicatorViewPager.getViewPager().setCurrentItem(position);
                txt.setText((position + 1) + "/" + mPic.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Both rects are taken in global screen coordinates and then shifted by the container's
        // global offset, so both are measured from the container's top-left corner.
        thumbView.getGlobalVisibleRect(startBounds);
        ((Activity) mContext).findViewById(R.id.layout_container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Widens the start rect to the container's aspect ratio so the scaled overlay covers the
        // thumbnail without stretching. Example: a 200x100 thumbnail in a 1080x1920 container
        // gives 0.5625, which is not above 2.0, so startScale = 200/1080 ≈ 0.185 and startHeight ≈
        // 355.6. deltaHeight ≈ 127.8 then pushes top and bottom outward, truncated to int by the
        // compound assignment. When the container is relatively wider, the height ratio is used
        // and left and right move instead.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // A 1 ms set moves the overlay's pivot to its top-left corner and makes it opaque. Scaling
        // from startScale then keeps that corner at the animated x and y.
        showLayout.setVisibility(View.VISIBLE);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(1);
        animSet.play(ObjectAnimator.ofFloat(showLayout, "pivotX", 0)).
                with(ObjectAnimator.ofFloat(showLayout, "pivotY", 0)).
                with(ObjectAnimator.ofFloat(showLayout, "alpha", 1));
        animSet.start();
        AnimatorSet set = new AnimatorSet();
        // Fades out the original content while the overlay moves from the start rect's corner to
        // the container's corner and grows from startScale to 1, all over 300 ms with
        // deceleration.
        ObjectAnimator containAlphaAnimator = ObjectAnimator
                .ofFloat(((ActivityDishDetail) mContext).originContentLayout, "alpha", 1, 0);

        ObjectAnimator animatorX = ObjectAnimator
                .ofFloat(showLayout, "x", startBounds.left, finalBounds.left);
        ObjectAnimator animatorY = ObjectAnimator
                .ofFloat(showLayout, "y", startBounds.top, finalBounds.top);
        ObjectAnimator animatorScaleX = ObjectAnimator
                .ofFloat(showLayout, "scaleX", startScale, 1f);
        ObjectAnimator animatorScaleY = ObjectAnimator
                .ofFloat(showLayout, "scaleY", startScale, 1f);

        set.play(containAlphaAnimator)
                .with(animatorX).with(animatorY).with(animatorScaleX).with(animatorScaleY);
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
            }
        });
        set.start();
        // Tracked so that the next zoom or animationBack can cancel it. startScaleFinal keeps this
        // scale for the return trip unless getScaleFinalBounds replaces it.
        mCurrentAnimator = set;
        startScaleFinal = startScale;
    }

    public void animationBack(int position, final PhotoView photoView, float x, float y) {
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }
        //clear zoom layout
        photoView.clearZoom();
        AnimatorSet as = new AnimatorSet();
        ObjectAnimator containAlphaAnimator = ObjectAnimator
                .ofFloat(((ActivityDishDetail) mContext).originContentLayout, "alpha", 0, 1);
        // If the indicator pager can be measured, the overlay slides and shrinks from its current
        // position and scale onto those bounds, because single-value ObjectAnimators start from
        // the current property value. Otherwise the overlay only fades to 0.1 alpha. In both cases
        // the original content fades back in.
        if (getScaleFinalBounds(position)) {
            ObjectAnimator animatorX = ObjectAnimator
                    .ofFloat(showLayout, "x", startBounds.left);
            ObjectAnimator animatorY = ObjectAnimator
                    .ofFloat(showLayout, "y", startBounds.top);
            ObjectAnimator animatorScaleX = ObjectAnimator
                    .ofFloat(showLayout, "scaleX", startScaleFinal);
            ObjectAnimator animatorScaleY = ObjectAnimator
                    .ofFloat(showLayout, "scaleY", startScaleFinal);
            as.play(containAlphaAnimator).with(animatorX).with(animatorY)
                    .with(animatorScaleX).with(animatorScaleY);
        } else {
            ObjectAnimator alphaAnimator = ObjectAnimator
                    .ofFloat(showLayout, "alpha", 0.1f);
            as.play(alphaAnimator).with(containAlphaAnimator);
        }
        as.setDuration(mShortAnimationDuration);
        as.setInterpolator(new DecelerateInterpolator());
        // The overlay is hidden and tracking is cleared whether the animation ends or is
        // cancelled. The next zoomImageFromThumb makes the overlay opaque again.
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showLayout.clearAnimation();
                showLayout.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                showLayout.clearAnimation();
                showLayout.setVisibility(View.GONE);
                mCurrentAnimator = null;
            }
        });
        as.start();
        mCurrentAnimator = as;
    }

    /**
     * Recomputes startBounds and both scales against the activity's indicator pager, using the
     * same aspect-ratio fit as zoomImageFromThumb. It returns false only when reading that view's
     * visible rect throws. By then startBounds has already been replaced by an empty Rect, and
     * startScaleFinal keeps its earlier value.
     */
    public boolean getScaleFinalBounds(int position) {
        View adapterview = ((ActivityDishDetail) mContext).indicatorViewPager;
        startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();
        try {
            adapterview.getGlobalVisibleRect(startBounds);
        } catch (Exception e) {
            return false;
        }

        ((Activity) mContext).findViewById(R.id.layout_container)
                .getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        startScaleFinal = startScale;
        return true;
    }

    /**
     * Pager for the full-screen overlay. It creates one PhotoView per URL and loads it with
     * Picasso, and a tap on a photo starts animationBack for its position.
     */
    public class SamplePagerAdapter extends PagerAdapter {
        private List<String> mPic;
        /**
         * Points to the last page created. A tap handler reads it at the tap, so the zoom it clears
         * is that of the last page created, which need not be the page tapped.
         */
        public PhotoView photoView;

        public SamplePagerAdapter(List<String> mPic) {
            this.mPic = mPic;
        }

        @Override
        public int getCount() {
            return mPic.size();
        }

        @SuppressLint("InflateParams")
        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // Picasso fills the new view, which is added at full size, and the tap listener passes
            // this page's position to animationBack.
            photoView = new PhotoView(container.getContext());
            Picasso.with(mContext)
                    .load(mPic.get(position))
                    .into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    animationBack(position, photoView, x, y);
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

}
