/*
 * Displays an image from a URL in an ImageView through the Universal Image Loader singleton. The
 * loader is set up with default configuration on first use.
 */
package com.beltetia.mycards.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageUtil {

    public static void displayImage(ImageView imageView, String url, ImageLoadingListener listener) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Only the first call configures the loader, using the application context rather than the
        // view's context. Later calls reuse that configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
        }
        imageLoader.displayImage(url, imageView, listener);
    }
}
