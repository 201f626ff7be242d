/*
 * Draws the source through a rounded-rectangle path into a pooled bitmap of the source's own size.
 * outWidth and outHeight are not used. equals, hashCode and the disk cache key depend only on the
 * class ID and the radius.
 */
package com.lannero.music.util.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds only the top two corners by radius pixels, for an image that heads a card whose lower
 * part continues below it. The image keeps its size.
 */
public class SomeRoundedCorner extends BitmapTransformation {

    private static final String ID = "com.lannero.music.util.glide.transformation.SomeRoundedCorner";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int radius;

    public SomeRoundedCorner(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        // Alpha is needed so the cut-away corners stay transparent instead of turning black.
        result.setHasAlpha(true);
        float r = radius;
        Path path = new Path();
        // Radii come as x,y pairs clockwise from the top-left: top-left and top-right get r,
        // bottom-right and bottom-left get 0.
        path.addRoundRect(new RectF(0, 0, w, h), new float[]{r, r, r, r, 0, 0, 0, 0}, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints source pixels at the same coordinates, so filling the path copies the
        // image only inside the shape; CLAMP would matter only past the edges, which the path
        // never reaches.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        canvas.drawPath(path, paint);
        // Detaches the canvas from the result before the result is handed back.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SomeRoundedCorner && ((SomeRoundedCorner) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
