package com.evdevan.makerspace.base;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.utils.Utils;

/**
 * The application: keeps the application context for code that has none at hand (Glide loads,
 * toasts from adapters) and initialises the libraries the screens expect ready.
 */
public class App extends Application {
    public static Context context;

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // NetworkUtils and the other utils helpers read their context from here.
        Utils.init(this);
        // Needed before any MapView is inflated (MapActivity).
        SDKInitializer.initialize(this);
    }
}
