/*
 * Robolectric tests for the two app detail screens: one is built from an installed package's
 * PackageInfo, the other from values that UpdateCheckerActivity leaves in JVRHelper. Each test
 * starts the local server and installs sample packages. The tests check the texts shown, the open,
 * store and uninstall actions, and the colour and enabled state of the update label once the
 * update check ends, both online and with the server down. The helpers set JVRHelper's static
 * fields before building each activity, since the screens read them during creation.
 */
package tools.soft.softwareupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.ramotion.foldingcell.FoldingCell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApkInfoTest {
    /**
     * Answers the update check and is stopped after each test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        Device.installSample();
    }

    @After
    public void tearDown() {
        // Undoes the IO scheduler swap made in the offline case, so later tests get the default
        // scheduler again.
        RxJavaHooks.reset();
        server.stop();
    }

    @Test
    public void installedInfoShowsThePackageAndActsOnIt() throws Exception {
        InstalledApkInfoActivity a = installed("com.example.notes");
        check(a, "Notes", "2.0", "com.example.notes", JVRHelper.selected_package_info.applicationInfo.sourceDir,
                "android.permission.INTERNET,\nandroid.permission.CAMERA");
        // The check is asynchronous, so the test idles until the flag turns true before reading
        // the label.
        assertTrue(Device.idleUntil(() -> a.is_update_available));
        assertUpdate(a, true);
    }

    @Test
    public void appApkInfoShowsWhatUpdateCheckerSetAndActsOnIt() throws Exception {
        AppApkInfoActivity a = appApk("com.example.music", "Music", "3.4");
        // With require_permissions null the screen shows "-", and the path comes from
        // JVRHelper.app_path rather than from a real package.
        check(a, "Music", "3.4", "com.example.music", "/data/app/com.example.music.apk", "-");
        assertTrue(Device.idleUntil(() -> a.is_update_available));
        assertUpdate(a, true);
        assertEquals("Check Update", text(a, R.id.update_tv));
    }

    @Test
    public void upToDateShowsGreenAndAFailedCheckClaimsNothingOnBothScreens() throws Exception {
        for (Activity a : new Activity[]{installed("com.example.camera"), appApk("com.example.camera", "Camera Plus", "1.0")}) {
            // An up-to-date version shows this text, so waiting for it also waits for the check to
            // finish.
            assertTrue(Device.idleUntil(() -> text(a, R.id.update_tv).equals("App is Up to Date...")));
            assertUpdate(a, false);
        }
        // Offline, with the check answering at once: the label still asks to check.
        server.stop();
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        for (Activity a : new Activity[]{installed("com.example.camera"), appApk("com.example.camera", "Camera Plus", "1.0")}) {
            // The main looper is drained for each activity so the failed result reaches its label
            // before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Check Update", text(a, R.id.update_tv));
            assertUpdate(a, true);
        }
    }

    @Test
    public void foldingCellTogglesOnTap() throws Exception {
        for (Activity a : new Activity[]{installed("com.example.camera"), appApk("com.example.camera", "Camera Plus", "1.0")}) {
            FoldingCell cell = (FoldingCell) a.findViewById(R.id.folding_cell);
            // The first tap unfolds the cell and the second folds it back; five seconds of idle
            // lets each animation end before isUnfolded is read.
            for (boolean unfolded : new boolean[]{true, false}) {
                cell.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                assertEquals(unfolded, cell.isUnfolded());
            }
        }
    }

    private static InstalledApkInfoActivity installed(String pkg) throws Exception {
        // GET_PERMISSIONS fills requestedPermissions, which the screen lists.
        JVRHelper.selected_package_info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
        // setup runs create, start and resume, so the views are filled by the time this returns.
        return Robolectric.buildActivity(InstalledApkInfoActivity.class).setup().get();
    }

    private static AppApkInfoActivity appApk(String pkg, String name, String version) {
        JVRHelper.app_name = name;
        JVRHelper.app_package = pkg;
        JVRHelper.app_version = version;
        JVRHelper.target_sdk_version = "28";
        JVRHelper.app_path = "/data/app/" + pkg + ".apk";
        JVRHelper.require_permissions = null;
        // An 8 by 8 bitmap gives the screen an icon without a real package behind it.
        JVRHelper.icon_bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        return Robolectric.buildActivity(AppApkInfoActivity.class).setup().get();
    }

    private static void check(Activity a, String name, String version, String pkg, String path, String permissions) {
        assertEquals(name, text(a, R.id.appname_tv));
        assertEquals("Version:" + version, text(a, R.id.version_tv));
        assertEquals("Target Sdk Version: 28", text(a, R.id.targetsdk_tv));
        assertEquals("Path: " + path, text(a, R.id.path_tv));
        assertEquals(permissions, text(a, R.id.permition_tv).replaceAll(",\n$", ""));

        // Registers an activity named pkg + ".Main" with a MAIN and LAUNCHER filter, so the open
        // action has a launch target to start.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, launcher);
        a.findViewById(R.id.open_rel).performClick();
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());

        a.findViewById(R.id.update_rel).performClick();
        // The update action sends the user to the store page for the package.
        assertEquals("market://details?id=" + pkg, shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.uninstall_rel).performClick();
        Intent uninstall = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + pkg, uninstall.getDataString());
        // A cancelled uninstall leaves the screen open; only RESULT_OK returns to HomeActivity and
        // finishes the screen.
        shadowOf(a).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static void assertUpdate(Activity a, boolean available) {
        TextView label = (TextView) a.findViewById(R.id.update_tv);
        // Red and enabled when available is true, which the offline case also expects; green and
        // disabled when the app is up to date.
        assertEquals(a.getColor(available ? R.color.material_red : R.color.material_green), label.getCurrentTextColor());
        assertEquals(available, label.isEnabled());
    }

    /**
     * Reads a TextView's text as a plain string.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
