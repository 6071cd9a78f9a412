// Stand-in for the xUtils 2 SDK (BitmapUtils), written for this app: hands on to Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {
    private final Context context;
    private int defaultLoadingImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Shown while loading when display gets no config. */
    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.defaultLoadingImage = resId;
        return this;
    }

    /** Loads uri into the view (an ImageView) asynchronously. */
    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        // Views other than ImageView are left untouched here, whereas xUtils 2 also loads into
        // other views by setting the image as their background.
        if (!(container instanceof ImageView)) return;
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) loader.init(ImageLoaderConfiguration.createDefault(context));
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        if (config == null) {
            b.showImageOnLoading(defaultLoadingImage);
        } else {
            b.showImageOnLoading(config.getLoadingDrawable())
                    .showImageForEmptyUri(config.getLoadFailedDrawable())
                    .showImageOnFail(config.getLoadFailedDrawable());
        }
        loader.displayImage(uri, (ImageView) container, b.build());
    }
}
