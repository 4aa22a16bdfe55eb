/*
 * Checks OrientationUtils: for each display rotation a fresh HomeActivity is built and
 * lockOrientation must request the matching fixed orientation, portrait or reverse portrait in the
 * default configuration and landscape or reverse landscape after switching to land. The last
 * activity then checks the direct portrait and landscape locks and that unlocking requests
 * SCREEN_ORIENTATION_UNSPECIFIED.
 */
package tools.soft.softwareupdate;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import tools.soft.softwareupdate.updatecheck.OrientationUtils;

@RunWith(RobolectricTestRunner.class)
public class OrientationUtilsTest {

    @Test
    public void locksCurrentOrientationAndUnlocksToManifest() {
        assertLocks(Surface.ROTATION_0, SCREEN_ORIENTATION_PORTRAIT);
        assertLocks(Surface.ROTATION_180, SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        // From here on the configuration is landscape, matching rotations 90 and 270.
        RuntimeEnvironment.setQualifiers("land");
        assertLocks(Surface.ROTATION_90, SCREEN_ORIENTATION_LANDSCAPE);
        Activity activity = assertLocks(Surface.ROTATION_270, SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        OrientationUtils.lockOrientationPortrait(activity);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        OrientationUtils.lockOrientationLandscape(activity);
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        OrientationUtils.unlockOrientation(activity);
        assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    private static Activity assertLocks(int rotation, int expected) {
        // The rotation is set on the default display before the activity is built and locked.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        OrientationUtils.lockOrientation(activity);
        assertEquals(expected, activity.getRequestedOrientation());
        return activity;
    }
}
