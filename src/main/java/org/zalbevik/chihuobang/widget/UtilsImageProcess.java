package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image helpers of the photo pickers: files for the camera, downscaled decoding, and saving a
 * bitmap to a file for crop and upload. Files go to the app's folder on external storage.
 */
public class UtilsImageProcess {

    /**
     * Decoded images are at most about this size on each side.
     */
    private static final int MaxWidth = 480, MaxHeight = 800;

    private static int count = 0;

    /**
     * A new file path; the counter keeps paths made in the same millisecond apart, since several
     * photos are saved at once before their uploads read them.
     */
    public static String getSavePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "org.zalbevik.chihuobang");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + "_" + (count++) + ".jpg").getPath();
    }

    /**
     * Decodes the file scaled down by a power of two to about MaxWidth x MaxHeight; null if it
     * can't be decoded.
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap to a new file; returns the file's path, or null if it can't be written.
     */
    public static String getPath(Bitmap bitmap) {
        String path = getSavePath();
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the bitmap to a new file and returns its file Uri, or null if it can't be written.
     */
    public static Uri saveBitmap(Bitmap bitmap) {
        String path = getPath(bitmap);
        return path == null ? null : Uri.fromFile(new File(path));
    }

    /**
     * Copies a picked image (a content Uri of the gallery) downscaled into a file of our own and
     * returns its file Uri, or null if it can't be read.
     */
    public static Uri convertUri(Uri uri, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            return bitmap == null ? null : saveBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int size = 1;
        while (options.outWidth / (size * 2) >= MaxWidth && options.outHeight / (size * 2) >= MaxHeight) {
            size *= 2;
        }
        return size;
    }
}
