/*
 * Warning popup, sized to its content, that shows the given text. Tapping anywhere on its
 * layout_dialog area closes it and opens the news detail screen with a fixed id, using the context
 * stored at construction.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.view.ActivityNewsDetail;

/**
 * 告警
 */
public class DialogWarning extends Dialog implements View.OnClickListener {

    private Context context;

    public DialogWarning(Context context, String text) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.warning_dialog);
        TextView tipTextView = (TextView) findViewById(R.id.txt_warning);// 提示信息
        tipTextView.setText(text);
        this.findViewById(R.id.layout_dialog).setOnClickListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Runs after dismiss and uses the stored constructor context, passing an id string fixed
        // in code.
        ActivityNewsDetail.startNewsDetail(context, "109");
    }
}
