/*
 * Adapts Glide to the banner library's ImageLoader, so each banner slide is drawn into its
 * ImageView with rounded corners and the default album cover as placeholder and error image. A
 * SliderContent whose source type is gif loads its GIF URL as an animation. Other SliderContent
 * slides load their image URL through GlideHepler.roundImage with CropRoundedCorner.
 */
package com.lannero.music.util.glide;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lannero.music.R;
import com.lannero.music.bean.online.SliderContent;
import com.lannero.music.util.glide.transformation.CropRoundedCorner;
import com.youth.banner.loader.ImageLoader;

/**
 * 用于广告轮播图
 */

public class GlideImageLoader extends ImageLoader {
    /**
     * Radius of the CropRoundedCorner for static slides; the GIF branch uses
     * GlideHepler.IMAGE_ROUND_RADIUS, which is also 8.
     */
    public static final int ROUND_IMAGE_RADIUS = 8;

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        /**
         * 左右留出水平边距
         */
        imageView.setPadding(
                context.getResources().getDimensionPixelOffset(R.dimen.margin_horizontal),
                0,
                context.getResources().getDimensionPixelOffset(R.dimen.margin_horizontal),
                0);

        if(path instanceof SliderContent){

            // A null or empty source type, or any value other than gif, falls to the static image
            // branch.
            SliderContent resource = (SliderContent) path;
            //getSourceType()分为gif和图片两种类型，以图片为基准
            if(!TextUtils.isEmpty(resource.getSourceType()) && resource.getSourceType().equals("gif")){

                // Uses the same settings as GlideHepler.roundGif with a radius, plus a
                // placeholder, which roundGif does not set.
                Glide.with(context)
                        .asGif()
                        .load(resource.getGifUrl())
                        //图片圆角
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(GlideHepler.IMAGE_ROUND_RADIUS)))
                        //使用内存缓存
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .placeholder(R.drawable.album_cover_default)
                        .error(R.drawable.album_cover_default)
                        .into(imageView);
            }else {
                GlideHepler.roundImage(imageView, resource.getImgUrl(), new CropRoundedCorner(ROUND_IMAGE_RADIUS), R.drawable.album_cover_default, R.drawable.album_cover_default);
            }
        }else{
            GlideHepler.roundImage(imageView,((SliderContent) path).getImgUrl(), new CropRoundedCorner(ROUND_IMAGE_RADIUS), R.drawable.album_cover_default, R.drawable.album_cover_default);
        }
    }
}
