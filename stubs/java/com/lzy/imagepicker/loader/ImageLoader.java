package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** Stand-in for the lzy ImagePicker image loader: the app supplies how a local image is shown. */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
