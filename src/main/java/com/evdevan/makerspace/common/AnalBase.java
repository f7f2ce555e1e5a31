package com.evdevan.makerspace.common;

import org.json.JSONObject;

/**
 * Reads the status fields every server reply carries: "sta" (1 means success) and "err" (the
 * message to show otherwise).
 */
public class AnalBase {

    /**
     * The "sta" value as an int; 0 when the reply cannot be parsed or has no numeric "sta".
     */
    public static int getSta(String json) {
        try {
            return new JSONObject(json).getInt("sta");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The "err" text; "" when the reply cannot be parsed or has none.
     */
    public static String getErr(String json) {
        try {
            return new JSONObject(json).optString("err");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
