package org.cocos2dx.javascript.util;

import android.content.Context;

/**
 * Keeps strings in the app's one SharedPreferences file.
 */
public class AppConfigUtils {
    private static final String PREFS_NAME = "app_config";

    private AppConfigUtils() {

    }

    public static void saveStringToPreference(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * "" when nothing is saved under key.
     */
    public static String getStringFromPreference(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
