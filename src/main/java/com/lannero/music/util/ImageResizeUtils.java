package com.lannero.music.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Decodes image files at a reduced size and encodes them for upload.
 */
public class ImageResizeUtils {

    /**
     * Decodes the file with the largest power-of-two reduction that still leaves at least
     * reqWidth x reqHeight pixels.
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * The reduced image as Base64 JPEG text (no line breaks), or null when the file can't be
     * decoded.
     */
    public static String bitmapToString(String filePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = getSmallBitmap(filePath, reqWidth, reqHeight);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
