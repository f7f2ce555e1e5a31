package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share image: an image URL or a drawable resource of the app. */
public class UMImage {
    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }

    public String toUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }
}
