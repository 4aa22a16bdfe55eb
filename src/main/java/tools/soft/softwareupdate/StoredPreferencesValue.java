/*
 * Saves and reads an integer under a given key in the app's default SharedPreferences, so each
 * value survives restarts.
 */
package tools.soft.softwareupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StoredPreferencesValue {

    public static final String PREF_NAME = "SoftwareUpdate";
    public static final int MODE = 0;

    public static final String app_open_count_key = "app_open_count";

    public static void setAppOpenCount(String key, int value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        // commit writes synchronously, so a read right after sees the new value.
        editor.commit();
    }



    public static int getAppOpenCount(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(key, 0);
    }

    
}
