/*
 * A title-less loading dialog that shows a message under an image spinning with the loading
 * animation.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;

public class DialogLoading extends Dialog {

    /**
     * The style is passed straight to Dialog, so the caller picks the theme.
     */
    public DialogLoading(Context context, String msg, int style) {
        super(context, style);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        ImageView spaceshipImage = (ImageView) findViewById(R.id.img);
        TextView tipTextView = (TextView) findViewById(R.id.tipTextView);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_public);
        // The animation starts when the dialog is built, not when it is shown.
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息
        setCancelable(true);
        // Back can cancel it, but outside taps cannot.
        setCanceledOnTouchOutside(false);
    }
}
