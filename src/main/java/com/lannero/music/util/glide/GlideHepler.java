/*
 * Static helpers that each build one Glide request from a context or from the target view's
 * context, apply one option or a fixed set of options, and load the URL into the ImageView. They
 * differ only in the options chained: fixed size, placeholder and error drawables, cache settings,
 * priority, thumbnail, crop, GIF or first-frame decoding, and circle or rounded-corner transforms.
 * showImage picks between the two roundImage overloads, and GlideImageLoader uses
 * IMAGE_ROUND_RADIUS and roundImage for banner slides.
 */
package com.lannero.music.util.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lannero.music.util.glide.transformation.CropRoundedCorner;

public class GlideHepler {
    public final static boolean IMAGE_ROUND = true;
    /**
     * Corner radius passed to RoundedCorners, which measures it in pixels.
     */
    public final static int IMAGE_ROUND_RADIUS = 8;

    /**最简单的使用方法*/
    public static void loadImageView(Context mContext, String url, ImageView mImageView) {
        Glide.with(mContext).load(url).into(mImageView);
    }

    /**你可以加载固定尺寸的图片*/
    public static void loadImageViewSize(Context mContext, String url, int width, int height, ImageView mImageView) {
        // override fixes the decoded size, for example 200 by 100 pixels, whatever the view's
        // measured size.
        Glide.with(mContext).load(url)
                .override(width, height)
                .into(mImageView);
    }

    /**更多效果*/
    public static void loadImageViewLoading(Context mContext, String url, ImageView mImageView, int resLoading, int resError){
        Glide.with(mContext).load(url)
                .placeholder(resLoading)//设置占位图
                .error(resError)//设置错误图片
                .into(mImageView);

    }

    public static void loadImageViewLodingSize(Context mContext, String url, int width, int height, ImageView mImageView, int resLoading, int resError){
        Glide.with(mContext).load(url)
                .override(width, height)
                .placeholder(resLoading)
                .error(resError)
                .into(mImageView);
    }

    public static void loadImageViewCache(Context mContext, String url, ImageView mImageView) {
        // The result is kept out of the memory cache, so each load reads from the disk cache or
        // the network.
        Glide.with(mContext).load(url)
                //不使用内存缓存
                .skipMemoryCache(true)
                .into(mImageView);
    }

    public static void loadImageViewPriority(Context mContext, String url, ImageView mImageView) {
        Glide.with(mContext).load(url)
                //设置优先级
                .priority(Priority.NORMAL)
                .into(mImageView);
    }

    public static void loadImageViewDiskCache(Context mContext, String url, ImageView mImageView) {
        // ALL stores both the original data and the transformed result on disk.
        Glide.with(mContext).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(mImageView);
    }

    public static void loadImageViewThumbnail(Context mContext, String url, ImageView mImageView) {
        // A copy at a tenth of the target size is shown first while the full image loads; a 1000
        // by 800 target gives a 100 by 80 thumbnail.
        Glide.with(mContext).load(url)
                .thumbnail(0.1f)
                .into(mImageView);
    }

    public static void loadImageViewCrop(Context mContext, String url, ImageView mImageView) {
        Glide.with(mContext).load(url)
                .centerCrop()
                .into(mImageView);
    }

    public static void loadImageViewDynamicGif(Context mContext, String url, ImageView mImageView) {
        Glide.with(mContext)
                .asGif()
                .load(url)
                .into(mImageView);
    }

    public static void loadImageViewStaticGif(Context mContext, String url, ImageView mImageView) {
        // asBitmap decodes only the first frame, so an animated GIF shows as a still image.
        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .into(mImageView);
    }

    /**
     * Glide requires this call off the main thread and throws otherwise.
     */
    public static void GuideClearDiskCache(Context mContext) {
        //清空磁盘缓存
        Glide.get(mContext).clearDiskCache();
    }

    /** this method should be called on Main thread*/
    public static void GuideClearMemory(Context mContext) {
        //清空内存缓存
        Glide.get(mContext).clearMemory();
    }

    /**不加载缓存*/
    public static void loadImageNoMemoryCache(ImageView view, String url, int loadingPic, int errorPic) {
        Glide.with(view.getContext())
                .load(url)
                .skipMemoryCache(true)
                .placeholder(loadingPic)
                .error(errorPic)
                .into(view);
    }

    /**是否加载gif，加载成功之前占位图，加载错误占位图，缓存策略，不动画*/
    public static void loadImage(ImageView view, String url, boolean isGif, int loadingPic, int loadErrorPic
            , DiskCacheStrategy cacheStrategy) {
        // isGif chooses between an animated-GIF builder and the default drawable builder. The same
        // cache strategy, placeholder, error drawable and no-animation setting are then set on it
        // before loading.
        RequestManager manager = Glide.with(view.getContext());
        RequestBuilder<? extends Drawable> builder;
        if (isGif)
            builder = manager.asGif().load(url);
        else
            builder = manager.load(url);
        builder.diskCacheStrategy(cacheStrategy);
        builder.placeholder(loadingPic);
        builder.dontAnimate();
        builder.error(loadErrorPic);
        builder.into(view);
    }

    /**圆形图片，错误占位图。。。*/
    public static void circleImage(ImageView view, String url, int loadErrorPic) {
        // circleCropTransform crops the image to a circle, and the error drawable is shown when
        // loading fails.
        Glide.with(view.getContext())
                .load(url)
                .centerInside()
                .apply(RequestOptions.circleCropTransform())
                .error(loadErrorPic)
                .into(view);
    }

    /**圆角效果，SDK提供的RoundedCorners*/
    public static void roundImage(ImageView view, String url, int radius, int loadingPic, int loadErrorPic) {
        // The bitmap transform rounds all four corners by radius pixels.
        Glide.with(view.getContext())
                .load(url)
                .centerInside()
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .placeholder(loadingPic)
                .error(loadErrorPic)
                .into(view);
    }

    /**圆角效果，自定义Transformation*/
    public static void roundImage(ImageView view, String url, BitmapTransformation transformation,
                                  int loadingPic, int loadErrorPic) {
        // Any BitmapTransformation can be passed, such as the CropRoundedCorner that showImage
        // builds.
        Glide.with(view.getContext())
                .load(url)
                .centerInside()
                .apply(RequestOptions.bitmapTransform(transformation))
                .placeholder(loadingPic)
                .error(loadErrorPic)
                .into(view);
    }

    /**是否开启图片圆角，数据缓存策略，是否开启内存缓存*/
    public static void roundGif(ImageView view, String url, int radius, int loadingPic, int loadErrorPic) {
        // DATA caches only the original GIF bytes on disk while the memory cache stays on, and the
        // corner transform is applied to each frame.
        Glide.with(view.getContext())
                .asGif()
                .load(url)
                .centerInside()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(false)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)))
                .error(loadErrorPic)
                .into(view);
    }

    /**是否开启图片圆角，数据缓存策略，是否开启内存缓存*/
    public static void roundGif(ImageView view, String url, BitmapTransformation transformation, int loadErrorPic) {
        // Uses the same GIF settings as the radius overload, but with a transformation supplied by
        // the caller.
        Glide.with(view.getContext())
                .asGif()
                .load(url)
                .centerInside()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(false)
                .apply(RequestOptions.bitmapTransform(transformation))
                .error(loadErrorPic)
                .into(view);
    }

    public static void showImage(ImageView view, String url, int radius, int apply, int round_error, boolean isCrop) {
        // isCrop selects the transform: showImage(v, url, 8, ph, err, true) calls roundImage with
        // new CropRoundedCorner(8), while false uses RoundedCorners(8). apply is the placeholder
        // and round_error is the error drawable.
        if (isCrop) {
            roundImage(view, url, new CropRoundedCorner(radius), apply, round_error);
        } else {
            roundImage(view, url, radius, apply, round_error);
        }
    }
}
