/*
 * Starts an Activity and, when the context is an Activity whose window has a size, first attaches
 * a JPEG snapshot of that window as a byte array extra under KEY_PREVIEW_IMAGE. Any other context
 * starts the Intent with no snapshot.
 */
package com.meldavel.ui_library.slideActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * 启动可以滑动返回的Activity(SlidingActionbarActivity): 把当前界面的截图放进Intent,
 * 滑动返回时显示在下面
 */
public class IntentUtils {

    public static final String KEY_PREVIEW_IMAGE = "preview_image";

    public static void startPreviewActivity(Context context, Intent intent) {
        if (context instanceof Activity) {
            byte[] preview = snapshot(((Activity) context).getWindow().getDecorView());
            if (preview != null) {
                intent.putExtra(KEY_PREVIEW_IMAGE, preview);
            }
        }
        context.startActivity(intent);
    }

    /**
     * 截图压缩成JPEG, 界面还没有大小时返回null
     */
    private static byte[] snapshot(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // RGB_565 takes two bytes per pixel, half of ARGB_8888, and has no alpha.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        // The bitmap is recycled once compressed, because only the bytes are kept.
        bitmap.recycle();
        return out.toByteArray();
    }
}
