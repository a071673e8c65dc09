/*
 * Bottom sheet with two buttons labelled by the caller and a cancel button. The constructor takes
 * two string resource ids, sets them as the button texts, and binds only cancel to this dialog's
 * onClick, which dismisses it. Callers attach their own listeners to the two buttons through the
 * getters and decide whether those taps also dismiss.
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

public class DialogSelectGender extends Dialog implements View.OnClickListener {

    private TextView btnOne, btnTwo;

    public DialogSelectGender(Context context, int btnOneRes, int btnTwoRes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pop_bottom_select_gender);
        Window window = this.getWindow();
        // The transparent background, together with full width and content height, lets the
        // layout's own shape span the bottom of the screen instead of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomPop);
        setCanceledOnTouchOutside(true);
        btnOne = (TextView) this.findViewById(R.id.btn_dialog_one_select_gender);
        btnOne.setText(btnOneRes);
        btnTwo = (TextView) this.findViewById(R.id.btn_dialog_two_select_gender);
        btnTwo.setText(btnTwoRes);
        this.findViewById(R.id.btn_dialog_cancel_select_gender).setOnClickListener(this);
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
