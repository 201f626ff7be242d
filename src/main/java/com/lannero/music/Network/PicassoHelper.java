/*
 * Loads images through one lazily created Picasso instance and hands decoded bitmaps to plain
 * callbacks. loadBitmap rejects an empty URL at once. Otherwise it builds a request and passes it
 * to into, which hops to the main thread, wraps the callback in a Target and keeps that Target in
 * sPendingTargets until Picasso answers.
 */
package com.lannero.music.Network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannero.music.app.AppContext;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Image loading through Picasso. Bitmaps wanted in code (not in a view) come back through
 * BitmapCallBack on the main thread.
 */
public class PicassoHelper {
    private static Picasso sPicasso;
    // Picasso keeps only weak references to targets, so pending ones are held here until answered.
    private static final Set<Target> sPendingTargets = new HashSet<>();

    public interface BitmapCallBack {
        void onBitmapLoaded(Bitmap bitmap);

        void onBitmapFailed();
    }

    public static synchronized void initialize(Context context) {
        // The application context keeps the shared instance from holding on to an activity.
        if (sPicasso == null) {
            sPicasso = Picasso.with(context.getApplicationContext());
        }
    }

    public static Picasso with() {
        // with() itself is not synchronized; initialize rechecks under its lock, so a race still
        // builds one instance.
        if (sPicasso == null) {
            initialize(AppContext.getMyContext());
        }
        return sPicasso;
    }

    public static void loadBitmap(String url, BitmapCallBack callBack) {
        if (TextUtils.isEmpty(url)) {
            // This failure is reported at once on the caller's thread, while loaded results arrive
            // on the main thread.
            callBack.onBitmapFailed();
            return;
        }
        into(with().load(url), callBack);
    }

    public static void loadBitmap(String url, int width, int height, BitmapCallBack callBack) {
        if (TextUtils.isEmpty(url)) {
            callBack.onBitmapFailed();
            return;
        }
        // The image is scaled to cover width by height and the overflow trimmed: 400x200 into
        // 100x100 scales to 200x100 and crops 50 from each side.
        into(with().load(url).resize(width, height).centerCrop(), callBack);
    }

    private static void into(final RequestCreator creator, final BitmapCallBack callBack) {
        // Picasso takes requests on the main thread only; callers on worker threads are moved there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The request built on the worker thread is reused; only the into call moves.
            new Handler(Looper.getMainLooper()).post(() -> into(creator, callBack));
            return;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                sPendingTargets.remove(this);
                callBack.onBitmapLoaded(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                sPendingTargets.remove(this);
                callBack.onBitmapFailed();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Added before into, since Picasso may answer at once from its memory cache and remove it
        // again.
        sPendingTargets.add(target);
        creator.into(target);
    }
}
