/*
 * A title-less dialog that shows a message above a progress layout, styled by the caller's theme.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;

public class DialogProgressBar extends Dialog {

    public DialogProgressBar(Context context, String msg, int style) {
        super(context, style);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progressbar);
        TextView tipTextView = (TextView) findViewById(R.id.tipTextView);
        tipTextView.setText(msg);// 设置加载信息
        setCancelable(true);
        // Back can cancel it, but outside taps do not.
        setCanceledOnTouchOutside(false);
    }
}
