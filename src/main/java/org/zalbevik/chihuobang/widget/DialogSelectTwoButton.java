/*
 * Same bottom sheet as DialogSelectImg. It inflates the same two-button layout, finds the same
 * view ids and applies the same window setup. Both buttons are labelled from resource ids given by
 * the caller, and the cancel view is bound to dismiss. Callers get the buttons through the getters
 * to add their own click handling.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;

public class DialogSelectTwoButton extends Dialog implements View.OnClickListener {

    private TextView btnOne, btnTwo;

    public DialogSelectTwoButton(Context context, int txtOneRes, int txtTwoRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pop_bottom_select_two_button);
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomPop);
        setCanceledOnTouchOutside(true);
        // These ids carry the select_img naming because the layout is shared with DialogSelectImg,
        // so changing them in that layout affects both classes.
        btnOne = (TextView) this.findViewById(R.id.btn_dialog_one_select_img);
        btnOne.setText(txtOneRes);
        btnTwo = (TextView) this.findViewById(R.id.btn_dialog_two_select_img);
        btnTwo.setText(txtTwoRes);
        this.findViewById(R.id.btn_dialog_cancel_select_img).setOnClickListener(this);
    }

    public TextView getBtnOne() {
        return btnOne;
    }

    public TextView getBtnTwo() {
        return btnTwo;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
