/*
 * Wraps an image crop library for three things: picking a photo, taking a photo and cropping one.
 * Results come back through onActivityResult under the request codes below. A typical flow is
 * pickImage or pickCAPTURE, then in the result call of(source, destination), optionally asSquare,
 * then start. Read the cropped image with getOutput.
 */
package com.meldavel.ui_library.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片选择、拍照和裁剪, 结果在 Activity.onActivityResult 中返回:
 * 请求码: 拍照 1216, 相册 9162, 裁剪 6709
 * 裁剪界面为 com.soundcloud.android.crop.CropImageActivity, 需在 AndroidManifest.xml 中声明
 */
public class Crop {

    /**
     * Only the camera code is defined here; the pick and crop codes are read from the library, so
     * they match the codes it uses for its own results.
     */
    public static final int REQUEST_CAPTURE = 1216;
    public static final int REQUEST_PICK = com.soundcloud.android.crop.Crop.REQUEST_PICK;
    public static final int REQUEST_CROP = com.soundcloud.android.crop.Crop.REQUEST_CROP;

    private final com.soundcloud.android.crop.Crop crop;

    private Crop(com.soundcloud.android.crop.Crop crop) {
        this.crop = crop;
    }

    /**
     * @param source      要裁剪的图片
     * @param destination 裁剪结果保存的位置
     */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(com.soundcloud.android.crop.Crop.of(source, destination));
    }

    public Crop asSquare() {
        crop.asSquare();
        return this;
    }

    public void start(Activity activity) {
        crop.start(activity);
    }

    public static Uri getOutput(Intent result) {
        return com.soundcloud.android.crop.Crop.getOutput(result);
    }

    public static void pickImage(Activity activity) {
        com.soundcloud.android.crop.Crop.pickImage(activity);
    }

    /**
     * 拍照, 照片保存到 output
     */
    public static void pickCAPTURE(Activity activity, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }
}
