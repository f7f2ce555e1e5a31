/*
 * Resets the session values held by PreferenceConfig: six of them are set to empty strings and the
 * client state to "1".
 */
package com.evdevan.makerspace.util;

import android.content.Context;

import com.evdevan.makerspace.common.PreferenceConfig;

public class ExitApp {

    public static void exit(Context context) {
        PreferenceConfig preferenceConfig=new PreferenceConfig(context);
        preferenceConfig.setUid("");
        preferenceConfig.setToken("");
        preferenceConfig.setClientState("1");
        preferenceConfig.setRongToken("");
        preferenceConfig.setGroupType("");
        preferenceConfig.setIdentity("");
        preferenceConfig.setMarket("");
    }
}
