/*
 * A horizontal counter widget built entirely in code: a minus button, a number field and a plus
 * button, all sized from one text-size attribute. A tap steps the value by one through onClick.
 * Holding a button for one second starts a repeat, driven by the CountHandler's delayed messages,
 * that steps once every 100 ms until the finger lifts. The handler owns the value, the text view
 * and the listener, so every pad method reads and writes state through it. Stepping never takes
 * the value below MinNumber.
 */
package org.zalbevik.chihuobang.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;

public class NumberPad extends android.widget.LinearLayout implements View.OnClickListener, View.OnTouchListener {
    private CountHandler handler;
    /**
     * Lower bound for stepping and the starting value; setNumber does not check it.
     */
    private static final int MinNumber = 1;

    /**
     * Called after each step with the new value and its direction, -1 or +1; setNumber does not
     * call it.
     */
    public interface NumberChangeListener {
        void onNumberChange(int number, int flag);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public NumberPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.NumberPad);
        // Index 0 of the NumberPad styleable gives the text size in pixels, with 30 when the
        // attribute is absent.
        int size = typeArray.getDimensionPixelSize(0, 30);
        typeArray.recycle();

        // A Handler made with no Looper binds to the thread that builds the view, so its delayed
        // messages run there and may update the text view.
        handler = new CountHandler();
        TextView txtNumber = new TextView(context);
        handler.txtNumber = txtNumber;
        txtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        txtNumber.setTextColor(0xff333333);
        txtNumber.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            txtNumber.setBackground(null);
        // measure with the widest expected value to size the number field
        txtNumber.setText("9999");
        txtNumber.setBackgroundResource(R.drawable.number_txt_bg);
        // Measuring without constraints gives the natural size of the widest text with its
        // background. The number field keeps that width, and the two buttons become squares of
        // that height.
        txtNumber.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int txtNumberWidth = txtNumber.getMeasuredWidth();
        int txtNumberHeight = txtNumber.getMeasuredHeight();

        TextView reduceBtn = new TextView(context);
        reduceBtn.setOnClickListener(this);
        reduceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        reduceBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        reduceBtn.setTextColor(0xffcdcdcd);
        reduceBtn.setGravity(Gravity.CENTER);
        reduceBtn.setText("-");
        // Id -1 marks the decrement button for onTouch and for the handler's repeat messages.
        reduceBtn.setId(-1);
        reduceBtn.setBackgroundResource(R.drawable.reduce_btn_bg);
        reduceBtn.setOnClickListener(this);
        reduceBtn.setOnTouchListener(this);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(txtNumberHeight, txtNumberHeight);
        addView(reduceBtn, lp1);

        lp1 = new LinearLayout.LayoutParams(txtNumberWidth, txtNumberHeight);
        lp1.gravity = Gravity.CENTER_VERTICAL;
        addView(txtNumber, lp1);
        // The field now shows the starting value in place of the measuring text.
        txtNumber.setText(Integer.toString(handler.number));

        TextView addBtn = new TextView(context);
        addBtn.setOnClickListener(this);
        addBtn.setGravity(Gravity.CENTER);
        addBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        addBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        addBtn.setTextColor(0xffcdcdcd);
        addBtn.setText("+");
        addBtn.setId(1);
        addBtn.setBackgroundResource(R.drawable.add_btn_bg);
        addBtn.setOnClickListener(this);
        addBtn.setOnTouchListener(this);
        lp1 = new LinearLayout.LayoutParams(txtNumberHeight, txtNumberHeight);
        addView(addBtn, lp1);
    }

    @Override
    public void onClick(View v) {
        // The view id is the step itself: -1 or +1. The release that ends a long press's
        // repeated steps is no step of its own.
        if (!handler.repeated)
            handler.dealMsg(v.getId());
        // Also reset here, so a flag left by a long press cannot swallow the next tap.
        handler.repeated = false;
    }

    public void setNumber(int number) {
        handler.number = number;
        handler.txtNumber.setText(Integer.toString(number));
    }

    public int getNumber() {
        return handler.number;
    }

    public void setOnNumberChangeListener(NumberChangeListener listener) {
        handler.listener = listener;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(final View v, MotionEvent event) {
        // Returning false lets the button still handle the gesture, so onClick runs after
        // ACTION_UP. The repeated flag tells onClick whether the press has already stepped.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The minus button schedules a repeat only while the value is above MinNumber, so
            // holding it at 1 does nothing.
            handler.repeated = false;
            // long press starts repeating after one second
            if (v.getId() >= 0 || handler.number > MinNumber)
                handler.sendEmptyMessageDelayed(v.getId(), 1000);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Dropping every pending message ends the repeat chain on release or cancel.
            handler.removeCallbacksAndMessages(null);

        }
        return false;
    }

    /**
     * Static, so pending messages hold no reference to the pad.
     */
    private static class CountHandler extends Handler {
        private NumberChangeListener listener;
        private TextView txtNumber;
        private int number = MinNumber;
        /**
         * Set by each repeat step and read by onClick to skip the click that ends a long press.
         */
        private boolean repeated;

        @Override
        public void handleMessage(Message msg) {
            repeated = true;
            if (msg.what < 0) {
                // Repeats stop on their own at MinNumber. For example, with the value at 3,
                // holding minus gives 2, then 1, and the next message schedules nothing more.
                if (number > MinNumber) {
                    number--;
                    if (listener != null)
                        listener.onNumberChange(number, -1);
                    txtNumber.setText(Integer.toString(number));
                    // Each step schedules the next one 100 ms later; the plus side has no upper
                    // limit.
                    sendEmptyMessageDelayed(msg.what, 100);
                }

            } else {
                number++;
                if (listener != null)
                    listener.onNumberChange(number, 1);
                txtNumber.setText(Integer.toString(number));
                sendEmptyMessageDelayed(msg.what, 100);
            }
        }

        private void dealMsg(int flag) {
            // Example: at 1 with flag -1, the sum 0 is clamped back to 1, and neither the text nor
            // the listener is updated.
            number += flag;
            if (number < MinNumber) {
                number = MinNumber;

            } else {
                txtNumber.setText(Integer.toString(number));
                if (listener != null) {
                    listener.onNumberChange(number, flag);
                }
            }
        }
    }
}
