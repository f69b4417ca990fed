/*
 * Reads and writes string values in the private "SpUtil" SharedPreferences file. The file is
 * opened from the first Context passed in and cached in a static field. getString returns an empty
 * string for a missing key, and putString's commit writes synchronously.
 */
package com.example.boge.iot.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static SharedPreferences prefs;

    public static String getString(Context ctx, String key) {
        if(prefs == null)
            prefs= ctx.getSharedPreferences("SpUtil", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    public static void putString(Context ctx, String key, String value) {
        if(prefs == null)
            prefs= ctx.getSharedPreferences("SpUtil", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, value);
        e.commit();
    }

}
