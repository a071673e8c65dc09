/*
 * Puts an activity's layout inside a SlidingLayout panel that can be swiped away to finish the
 * activity, showing a preview image behind it. setContentView(int) inflates the fixed slide
 * layout, optionally a title layout, then the caller's layout below the title. It also wires a
 * slide listener that scales, fades and shifts the preview as the panel moves. The preview bytes
 * come from the launching Intent, and sliding is disabled when they are missing or cannot be
 * decoded. The two-argument overloads set hideTitle and titleResId first, because
 * setContentView(int) reads both.
 */
package com.meldavel.ui_library.slideActivity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldavel.ui_library.R;
import com.nineoldandroids.view.ViewHelper;

/**
 * 滑动返回的Activity
 *
 * setContentView(int layoutResID, boolean hideTitle) 是否显示supportactionbar
 * setContentView(int layoutResID, int titleResId) 设置自定义actionbar
 * setContentView(int layoutResID) 默认setContentView 是不显示actionbar的布局为
 * slide_activity_title_layout
 *
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SlidingActionbarActivity extends ActionBarActivity {

    /**
     * Defaults to true, so a plain setContentView(int) adds no title and no top margin.
     */
    private boolean hideTitle = true;
    private View mPreview;
    private float mInitOffset;
    /**
     * -1 means no custom title; when a title is shown, setContentView then falls back to
     * slide_activity_title_layout.
     */
    private int titleResId = -1;
    /**
     * Scale of the preview while the panel covers it; it grows to 1 as the panel slides off.
     */
    private final static float MIN_SCALE = 0.85f;

    @SuppressWarnings("deprecation")
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.slide_activity_slide_layout);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        LayoutInflater inlfater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Half the width lost by scaling to MIN_SCALE, so the shrunken preview starts offset by
        // that much; for a width of 1080, (1 - 0.85) * 1080 / 2 = 81 pixels.
        mInitOffset = (1 - MIN_SCALE) * width / 2.0f;
        mPreview = findViewById(R.id.iv_preview);

        FrameLayout contentView = (FrameLayout) findViewById(R.id.content_view);
        // The title is inflated straight into contentView; the caller's layout added below is
        // pushed under it by the top margin.
        if (!hideTitle) {
            if (-1 == titleResId) {
                titleResId = R.layout.slide_activity_title_layout;
            }
            inlfater.inflate(titleResId, contentView);
        }

        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.BOTTOM);

        float density = dm.density;
        // Reserves 48dp for the title; at density 2.0, 48 * 2 + 0.5 = 96.5, which truncates to 96
        // pixels, so the + 0.5 rounds to nearest.
        int marginTop = hideTitle ? 0 : (int) ((48 * density) + 0.5f);
        params.setMargins(0, marginTop, 0, 0);

        contentView.addView(inlfater.inflate(layoutResID, null), params);

        SlidingLayout mSlideLayout = (SlidingLayout) findViewById(R.id.slide_layout);
        mSlideLayout.setShadowResource(R.drawable.slide_activity_sliding_back_shadow);
        mSlideLayout.setSliderFadeColor(Color.TRANSPARENT);
        mSlideLayout.setPanelSlideListener(new SlidingLayout.SimpleSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                int sdk_int = Build.VERSION.SDK_INT;
                // At or below zero the panel fully covers the preview, which stays at its minimum
                // scale.
                if (slideOffset <= 0) {
                    // Native View scale and alpha setters exist from HONEYCOMB; on older releases
                    // ViewHelper applies the same transforms.
                    if (sdk_int >= Build.VERSION_CODES.HONEYCOMB) {
                        mPreview.setScaleX(MIN_SCALE);
                        mPreview.setScaleY(MIN_SCALE);
                    } else {
                        ViewHelper.setScaleX(mPreview, MIN_SCALE);
                        ViewHelper.setScaleY(mPreview, MIN_SCALE);
                    }
                } else if (slideOffset < 1) {
                    // Linear scale from MIN_SCALE up to 1, while alpha equals the offset and the
                    // translation shrinks toward 0; an offset of 0.5 gives 0.85 + 0.5 * 0.15 =
                    // 0.925.
                    float scale = (MIN_SCALE + Math.abs(slideOffset)
                            * (1 - MIN_SCALE));
                    if (sdk_int >= Build.VERSION_CODES.HONEYCOMB) {
                        mPreview.setAlpha(slideOffset);
                        mPreview.setTranslationX(mInitOffset * (1 - slideOffset));
                        mPreview.setScaleX(scale);
                        mPreview.setScaleY(scale);
                    } else {
                        ViewHelper.setAlpha(mPreview, slideOffset);
                        ViewHelper.setTranslationX(mPreview, mInitOffset * (1 - slideOffset));
                        ViewHelper.setScaleX(mPreview, scale);
                        ViewHelper.setScaleY(mPreview, scale);
                    }
                } else {
                    if (sdk_int >= Build.VERSION_CODES.HONEYCOMB) {
                        mPreview.setScaleX(1);
                        mPreview.setScaleY(1);
                        mPreview.setAlpha(1);
                        mPreview.setTranslationX(0);
                    } else {
                        ViewHelper.setScaleX(mPreview, 1);
                        ViewHelper.setScaleY(mPreview, 1);
                        ViewHelper.setAlpha(mPreview, 1);
                        ViewHelper.setTranslationX(mPreview, 0);
                    }
                    // At an offset of 1 the preview is restored to full size and position before
                    // the activity finishes; overridePendingTransition(0, 0) drops the exit
                    // animation.
                    SlidingActionbarActivity.this.finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        // Null or empty bytes leave nothing to reveal behind the panel, so swiping is turned off.
        byte[] data = getIntent().getByteArrayExtra(IntentUtils.KEY_PREVIEW_IMAGE);
        if (data == null || data.length <= 0) {
            mSlideLayout.setSlideable(false);
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inSampleSize 2 decodes at half width and half height, a quarter of the pixels.
            opts.inSampleSize = 2;
            Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            // decodeByteArray returns null when the bytes cannot be decoded, which also disables
            // sliding.
            if (b == null) {
                mSlideLayout.setSlideable(false);
            } else {
                ((ImageView) mPreview).setImageBitmap(b);
                // Starts the preview at MIN_SCALE, matching what the listener sets for an offset
                // of zero.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mPreview.setScaleX(MIN_SCALE);
                    mPreview.setScaleY(MIN_SCALE);
                } else {
                    ViewHelper.setScaleX(mPreview, MIN_SCALE);
                    ViewHelper.setScaleY(mPreview, MIN_SCALE);
                }
            }
        }
    }

    /**
     *
     * @param layoutResID
     * @param titleResId 自定义title
     */
    protected void setContentView(int layoutResID, int titleResId) {
        // Set before setContentView reads them; a custom title is a title shown.
        this.titleResId = titleResId;
        this.hideTitle = false;
        setContentView(layoutResID);
    }

    /**
     *
     * @param layoutResID
     * @param hideTitle 是否隐藏title
     */
    protected void setContentView(int layoutResID, boolean hideTitle) {
        // titleResId is left unchanged, so passing false without a custom title uses the default
        // title layout.
        this.hideTitle = hideTitle;
        setContentView(layoutResID);
    }
}
