package com.evdevan.makerspace.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies this device to the server ("device" / "cid" parameters).
 */
public class DeviceValue {

    /**
     * The system's ANDROID_ID for this app and user; "" when the system gives none.
     */
    public static String getDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
