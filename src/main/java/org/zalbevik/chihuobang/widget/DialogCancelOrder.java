/*
 * A title-less cancel-order dialog with five radio buttons and a confirm button. The getters
 * expose them so the caller wires the click handling and reads the chosen option. Back and outside
 * taps both dismiss it.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.zalbevik.chihuobang.R;

public class DialogCancelOrder extends Dialog {

    private RadioButton rb_zero, rb_one, rb_two, rb_three, rb_four;
    private Button button;

    public DialogCancelOrder(Context context) {
        super(context);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is set after requestWindowFeature, because window features must be requested
        // before any content is added.
        setContentView(R.layout.dialog_cancel_order);
        Window window = getWindow();
        // 设置宽高
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置动画
        window.setWindowAnimations(R.style.loading_dialog);
        // The five radio buttons are looked up after the layout is set. Otherwise findViewById
        // would find nothing.
        rb_zero = (RadioButton) findViewById(R.id.radio_zero);
        rb_one = (RadioButton) findViewById(R.id.radio_one);
        rb_two = (RadioButton) findViewById(R.id.radio_two);
        rb_three = (RadioButton) findViewById(R.id.radio_three);
        rb_four = (RadioButton) findViewById(R.id.radio_four);
        button = (Button) findViewById(R.id.btn_confirm);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public RadioButton getRb_zero() {
        return rb_zero;
    }

    public RadioButton getRb_one() {
        return rb_one;
    }

    public RadioButton getRb_two() {
        return rb_two;
    }

    public RadioButton getRb_three() {
        return rb_three;
    }

    /**
     * Only the stored reference is replaced. The button shown in the layout is not changed.
     */
    public void setRb_three(RadioButton rb_three) {
        this.rb_three = rb_three;
    }

    public RadioButton getRb_four() {
        return rb_four;
    }

    /**
     * Returns the confirm button so the caller can attach its own handler.
     */
    public Button getButton() {
        return button;
    }
}
