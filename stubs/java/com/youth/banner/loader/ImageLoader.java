// Stand-in for the youth banner library 1.4 (not served by the registry): makes and fills the image view of each
// banner page.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * @param path one item of the banner's images
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
