package tools.soft.softwareupdate.splashexit.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import tools.soft.softwareupdate.splashexit.modal.AppList;

/**
 * Settings and state shared by the splash and exit screens. The lists and links last only as long
 * as the process; the preference helpers keep values across runs.
 */
public class Globals {

    /**
     * Address of the app list server, a setting that points at this machine. The launcher and the
     * tests set it to the server stand-in's address.
     */
    public static String strURL = "http://127.0.0.1:8080/";
    public static String APP_ID = "softwareupdate";

    public static ArrayList<AppList> splashAppList = new ArrayList<>();
    public static ArrayList<AppList> exitAppList = new ArrayList<>();
    public static String accountLink = "";
    public static String privacyPolicy = "";

    /**
     * True when the active network is connected.
     */
    public static boolean CheckNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean getPrefBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns "" when the key has never been stored.
     */
    public static String getPrefString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
