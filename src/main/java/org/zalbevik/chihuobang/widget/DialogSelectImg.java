/*
 * Bottom sheet that shows two text buttons labelled from the string resource ids passed in, plus a
 * cancel button bound to onClick so that it dismisses. The caller reaches the two buttons through
 * getBtnOne and getBtnTwo and adds their actions. No listeners are set on them here, so those taps
 * close the dialog only if the caller's handler does so.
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

public class DialogSelectImg extends Dialog implements View.OnClickListener {

    private TextView txtOne, txtTwo;

    public DialogSelectImg(Context context, int txtOneRes, int txtTwoRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pop_bottom_select_two_button);
        Window window = this.getWindow();
        // The transparent window background and match-parent width drop the default dialog frame,
        // so the sheet spans the full bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomPop);
        setCanceledOnTouchOutside(true);
        txtOne = (TextView) this.findViewById(R.id.btn_dialog_one_select_img);
        txtOne.setText(txtOneRes);
        txtTwo = (TextView) this.findViewById(R.id.btn_dialog_two_select_img);
        txtTwo.setText(txtTwoRes);
        this.findViewById(R.id.btn_dialog_cancel_select_img).setOnClickListener(this);
    }

    public TextView getBtnOne() {
        return txtOne;
    }

    public TextView getBtnTwo() {
        return txtTwo;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
