/*
 * A frame that stacks a centred, initially hidden message label under a full-size UltimateListview
 * and exposes both. init builds the label first, then adds the list, so the label sits beneath the
 * list in drawing order. setMessage shows text in the label, hideMessage hides it again, and the
 * getters hand out the list container and its inner BasicUltimateListView.
 */
package com.meldavel.ui_library.ultimateListView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldavel.ui_library.R;

/**
 * This is a UltimateListView master that can send initial list message and other functions
 */
public class UltimateListViewMaster extends FrameLayout {

    /**
     * Created hidden in init; only setMessage makes it visible.
     */
    private TextView txtMessage;
    private UltimateListview ultimateListView;

    public UltimateListViewMaster(Context context) {
        super(context);
        init(context);
    }

    public UltimateListViewMaster(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        //add the message label
        txtMessage = new TextView(context);
        Resources res = context.getResources();
        txtMessage.setTextColor(res.getColor(R.color.text_gray));
        // Pixel units match getDimensionPixelSize, which already converts the dimension to pixels,
        // so the size is not scaled a second time.
        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.item_title_size));
        addView(txtMessage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // INVISIBLE rather than GONE keeps the label measured, so showing it later does not change
        // its position.
        txtMessage.setVisibility(View.INVISIBLE);
        //add the listView
        ultimateListView = new UltimateListview(context);
        // Added after the label and filling the frame, so it is drawn over the label.
        addView(ultimateListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * interface method
     */
    //**********************************************************
    public void setMessage(int text) {
        // The int overload passes a string resource id to TextView.setText, which looks up the
        // text.
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(text);
    }

    public void setMessage(String text) {
        txtMessage.setVisibility(View.VISIBLE);
        txtMessage.setText(text);
    }

    public void hideMessage() {
        txtMessage.setVisibility(View.INVISIBLE);
    }


    public BasicUltimateListView getListView() {
        // Returns whatever the wrapped container reports as its list; the container is created in
        // init, so it is never null here.
        return ultimateListView.getListView();
    }


    public UltimateListview getUltimateListview() {
        return ultimateListView;
    }


}
