/*
 * Static helpers that read and write single int and String values in a named, private
 * SharedPreferences file. Each call opens the file by name.
 */
package cm.roxanne.camscanner.util;

import android.content.Context;

/**
 * Values kept in a SharedPreferences file of the given name.
 */
public class CM_CAM_SCAN_Sp {

    public static int getInt(Context context, String prefname, String key) {
        // A key that was never saved reads as 0, so a stored 0 looks the same as a missing key.
        return context.getSharedPreferences(prefname, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveInt(Context context, String prefname, String key, int value) {
        // apply() writes to disk in the background, but the new value can be read from the same
        // preferences at once.
        context.getSharedPreferences(prefname, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    // "default" when the key was never saved.
    public static String getString(Context context, String prefname, String key) {
        return context.getSharedPreferences(prefname, Context.MODE_PRIVATE).getString(key, "default");
    }

    public static void saveString(Context context, String prefname, String key, String value) {
        context.getSharedPreferences(prefname, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
