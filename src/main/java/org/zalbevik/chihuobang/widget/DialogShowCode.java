/*
 * Builds an untitled dialog, sized to its content, that shows the code passed to the constructor.
 * The complete button, the back key or a touch outside the dialog closes it.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;

/**
 * 消费码: shows a paid order's consumption code, to be shown at the restaurant.
 */
public class DialogShowCode extends Dialog implements View.OnClickListener {

    public DialogShowCode(Context context, String code) {
        super(context);
        // requestWindowFeature must run before setContentView, because the window throws if a
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_code);
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.loading_dialog);
        TextView txtCode = (TextView) findViewById(R.id.txt_code);
        txtCode.setText(code);
        this.findViewById(R.id.btn_complete).setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
