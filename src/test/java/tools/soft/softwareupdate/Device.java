package tools.soft.softwareupdate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import tools.soft.softwareupdate.splashexit.global.Globals;

/**
 * What Android and the outside world give the app under Robolectric: installed apps, the network
 * and the server stand-in.
 */
public final class Device {

    private Device() {
    }

    /**
     * Installs a package with a bitmap icon, an APK file at its sourceDir, a version and the given
     * permissions (none when empty).
     */
    public static PackageInfo install(String packageName, String label, String version, boolean system,
                                      String... permissions) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(("APK of " + packageName + " " + version).getBytes("UTF-8"));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.firstInstallTime = 1700000000000L;
        info.lastUpdateTime = 1710000000000L;
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.targetSdkVersion = 28;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(system ? Color.GRAY : Color.rgb(33, 150, 243));
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
        return info;
    }

    /**
     * The sample device: three user apps and two system apps. The store stand-in's sample has
     * newer versions of notes and music (and of this app itself, whose icon is adaptive, as on
     * newer Androids), none of the clock.
     */
    public static void installSample() throws IOException {
        install("com.example.notes", "Notes", "2.0", false, "android.permission.INTERNET", "android.permission.CAMERA");
        install("com.example.camera", "Camera Plus", "1.0", false, "android.permission.CAMERA");
        install("com.example.music", "Music", "3.4", false);
        install("com.android.settings.demo", "Settings", "1.0", true, "android.permission.WRITE_SETTINGS");
        install("com.android.clock.demo", "Clock", "9", true);
    }

    /**
     * Starts the server stand-in on this machine with the sample lists and points the app's list
     * server and store settings at it.
     */
    public static StandInServer startServer() {
        StandInServer server = StandInServer.sample();
        String address = server.start();
        Globals.strURL = address;
        System.setProperty("store.url", address + "store/");
        return server;
    }

    /**
     * Sets the network connected or not and sends the sticky broadcast that Android sends.
     */
    public static void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs the main looper, letting background threads (Volley, AsyncTask, Rx) answer, until the
     * condition holds or ten seconds pass; returns the condition.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
