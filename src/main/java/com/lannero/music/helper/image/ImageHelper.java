package com.lannero.music.helper.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.lannero.music.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: a frosted-glass background, and shrinking a picked photo before upload.
 */
public class ImageHelper {

    /** Longest side, in pixels, of a compressed photo. */
    private static final int MAX_SIDE = 800;
    private static final int GLASS_SCALE = 8;
    private static final int GLASS_RADIUS = 8;

    /**
     * Sets a blurred, scaled-down copy of the bitmap as the view's background.
     */
    public static void setGlassBackground(Context context, View view, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int w = Math.max(1, bitmap.getWidth() / GLASS_SCALE);
        int h = Math.max(1, bitmap.getHeight() / GLASS_SCALE);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        Bitmap blurred = FastBlur.doBlur(small, GLASS_RADIUS, small != bitmap);
        view.setBackground(new BitmapDrawable(context.getResources(), blurred));
    }

    /**
     * Decodes the image file at no more than MAX_SIDE pixels on its longest side.
     */
    public static Bitmap compressImage(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Writes the bitmap as JPEG into the avatar folder under fileName.
     *
     * @return the path of the written file, or null when it could not be written
     */
    public static String saveMyBitmap(String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String folder = AppContext.getMyContext().getAvatorFolder();
        if (folder == null) {
            folder = AppContext.getMyContext().getCacheDir().getAbsolutePath();
        }
        File file = new File(folder, fileName);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
