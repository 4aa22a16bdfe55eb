/*
 * Static helpers that pin an activity's requested orientation and later release it.
 * lockOrientation combines the display rotation with the current configuration to pick the normal
 * or reversed portrait or landscape constant, so the screen stays as it is currently shown.
 * unlockOrientation restores the orientation declared for the activity in its manifest.
 */
package tools.soft.softwareupdate.updatecheck;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationUtils {

    /**
     * Private so that the class is used only through its static methods.
     */
    private OrientationUtils() {

    }

    public static void lockOrientationLandscape(Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void lockOrientationPortrait(Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Rotation 0 or 90 maps to the plain constants, and rotation 180 or 270 maps to the reversed
     * ones. For example, rotation 270 with a landscape configuration requests REVERSE_LANDSCAPE.
     * If the configuration orientation is neither portrait nor landscape, nothing is requested.
     */
    public static void lockOrientation(Activity activity) {
        Configuration currentConfig = activity.getResources().getConfiguration();
        // Get the current display rotation
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
            // Lock orientation to portrait
            if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Lock orientation to landscape
            else if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
            // Lock orientation to reversePortrait
            if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
            // Lock orientation to reverseLandscape
            else if (currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }

    }

    public static void unlockOrientation(Activity act) {
        act.setRequestedOrientation(getManifestOrientation(act));
    }

    /**
     * Reads screenOrientation from the activity's own ActivityInfo. If the component cannot be
     * found, the NameNotFoundException is swallowed and UNSPECIFIED is returned, which lets the
     * system choose.
     */
    private static int getManifestOrientation(Activity act) {
        int result = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        try {
            result = act.getPackageManager().getActivityInfo(act.getComponentName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

}
