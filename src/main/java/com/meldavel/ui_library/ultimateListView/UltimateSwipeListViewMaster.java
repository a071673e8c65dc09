/*
 * A frame that places a centred, hidden message label beneath a full-size UltimateSwipeListView
 * and gives access to both. init adds the label and then the list, so later children draw on top
 * of earlier ones. setMessage makes the label visible with new text, hideMessage makes it
 * invisible again, and the two getters return the swipe-list container and the
 * BasicUltimateSwipeListView it holds.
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
public class UltimateSwipeListViewMaster extends FrameLayout {

    /**
     * Built once in init and hidden until setMessage is called.
     */
    private TextView txtMessage;
    private UltimateSwipeListView ultimateListView;

    public UltimateSwipeListViewMaster(Context context) {
        super(context);
        init(context);
    }

    public UltimateSwipeListViewMaster(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        //add the message label
        txtMessage = new TextView(context);
        Resources res = context.getResources();
        txtMessage.setTextColor(res.getColor(R.color.text_gray));
        // The dimension is read in pixels and applied with COMPLEX_UNIT_PX, so no further density
        // scaling happens.
        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.item_title_size));
        addView(txtMessage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // INVISIBLE keeps the label in layout; hideMessage restores this same state.
        txtMessage.setVisibility(View.INVISIBLE);
        //add the listView
        ultimateListView = new UltimateSwipeListView(context);
        // Fills the frame and is added last, so it is drawn above the message label.
        addView(ultimateListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * interface method
     */
    //**********************************************************
    public void setMessage(int text) {
        // The int argument is a string resource id, which TextView.setText resolves to text.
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


    public BasicUltimateSwipeListView getListView() {
        // Delegates to the container built in init, which is always set after construction.
        return ultimateListView.getListView();
    }


    public UltimateSwipeListView getUltimateListview() {
        return ultimateListView;
    }


}
