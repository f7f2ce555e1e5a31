package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plain sign-in stand-in for the Umeng share/login API. No platform app is contacted:
 * getPlatformInfo answers, on the main thread, with an identity of its own for the chosen
 * platform (uid and openid are a stable id derived from the platform name, name is the
 * platform's user label).
 */
public class UMShareAPI {
    public static final int ACTION_GET_INFO = 2;

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** This stand-in starts no platform screens, so there is no result to take over. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                String id = UUID.nameUUIDFromBytes(platform.name().getBytes()).toString().replace("-", "");
                Map<String, String> data = new HashMap<>();
                data.put("uid", id);
                data.put("openid", id);
                data.put("name", platform + "用户");
                listener.onComplete(platform, ACTION_GET_INFO, data);
            }
        });
    }
}
