/*
 * Adapts the image picker's loader interface to Glide: each picked file path is loaded into its
 * view centre-cropped, with a default background while loading and on error, and the picker's
 * cache clear empties Glide's memory cache.
 */
package com.evdevan.makerspace.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;
import com.evdevan.makerspace.base.App;
import com.evdevan.university.universityofmicro.R;

import java.io.File;

/**
 * Shows the picker's local images with Glide.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.defaut_bg)
                .error(R.drawable.defaut_bg)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Uses the application context, since no activity is passed in here.
        Glide.get(App.getAppContext()).clearMemory();
    }
}
