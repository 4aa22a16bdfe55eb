/*
 * Tests InstallAppActivity in the three modes picked through the static HomeActivity.click before
 * building: 1 lists the sample's user apps, 2 its system apps and 3 all of them. setUp clears
 * JVRHelper.selected_package_info and installs the sample apps. The helpers read each row's
 * package text through the adapter's getView, find a row by package name and tap it with
 * performItemClick. A tap opens details in modes 1 and 2 and starts an uninstall for result in
 * mode 3.
 */
package tools.soft.softwareupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallAppActivityTest {
    /**
     * The non-system and system packages that Device.installSample installs.
     */
    private static final List<String> USER = Arrays.asList("com.example.notes", "com.example.camera", "com.example.music");
    private static final List<String> SYSTEM = Arrays.asList("com.android.settings.demo", "com.android.clock.demo");

    @Before
    public void setUp() throws Exception {
        JVRHelper.selected_package_info = null;
        Device.installSample();
    }

    @Test
    public void eachModeListsItsAppsUnderItsTitle() {
        InstallAppActivity user = open(1);
        assertEquals("Install App", user.title.getText().toString());
        // disjoint proves no system package leaks into the user list, and the system check below
        // proves the reverse.
        assertTrue(packages(user).containsAll(USER) && Collections.disjoint(packages(user), SYSTEM));
        View row = row(user, "com.example.notes");
        assertEquals("Notes", text(row, R.id.appname));
        assertEquals("Version:2.0", text(row, R.id.version_tv));
        // Both dates come from the fixed times Device.install sets, formatted by
        // JVRClass.setDateFormat.
        assertEquals("Installed:" + JVRClass.setDateFormat(1700000000000L), text(row, R.id.install_tv));
        assertEquals("Last Modified:" + JVRClass.setDateFormat(1710000000000L), text(row, R.id.lastmodify));

        InstallAppActivity system = open(2);
        assertEquals("System App", system.title.getText().toString());
        assertTrue(packages(system).containsAll(SYSTEM) && Collections.disjoint(packages(system), USER));

        InstallAppActivity all = open(3);
        assertEquals("App List", all.title.getText().toString());
        assertTrue(packages(all).containsAll(USER) && packages(all).containsAll(SYSTEM));
    }

    @Test
    public void tapOpensDetailsInModesOneAndTwoAndUninstallsInThree() {
        for (String pkg : new String[]{"com.example.music", "com.android.clock.demo"}) {
            // The user app music is tapped in mode 1, the system app clock in mode 2.
            InstallAppActivity a = open(pkg.contains("example") ? 1 : 2);
            tap(a, pkg);
            assertEquals(InstalledApkInfoActivity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // The tap stores the tapped package's PackageInfo in JVRHelper for the details screen.
            assertEquals(pkg, JVRHelper.selected_package_info.packageName);
        }
        Intent uninstall = uninstall(open(3), "com.android.settings.demo");
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.android.settings.demo", uninstall.getDataString());
    }

    @Test
    public void aPackageWithoutVersionIsListedAndAnUninstallReadsTheListAgain() throws Exception {
        // A null version name must not drop the package from the list.
        Device.install("com.android.unversioned.demo", "Unversioned", null, true);
        assertTrue(packages(open(2)).contains("com.android.unversioned.demo"));
        InstallAppActivity all = open(3);
        Intent uninstall = uninstall(all, "com.android.unversioned.demo");
        // An OK result from the uninstall makes the screen start a fresh InstallAppActivity and
        // finish, so the list is read again.
        shadowOf(all).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertEquals(InstallAppActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
        assertTrue(all.isFinishing());
    }

    /**
     * The mode is set before building so the new screen sees it.
     */
    private static InstallAppActivity open(int mode) {
        HomeActivity.click = mode;
        return Robolectric.buildActivity(InstallAppActivity.class).setup().get();
    }

    private static Intent uninstall(InstallAppActivity a, String pkg) {
        tap(a, pkg);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * Builds every row fresh with getView and no recycled view, collecting the package_tv text in
     * list order.
     */
    private static List<String> packages(InstallAppActivity a) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < a.apkList.getCount(); i++) {
            names.add(text(a.apkList.getAdapter().getView(i, null, a.apkList), R.id.package_tv));
        }
        return names;
    }

    /**
     * The package must be listed; its row is built at the index packages gives.
     */
    private static View row(InstallAppActivity a, String pkg) {
        return a.apkList.getAdapter().getView(packages(a).indexOf(pkg), null, a.apkList);
    }

    private static void tap(InstallAppActivity a, String pkg) {
        int position = packages(a).indexOf(pkg);
        a.apkList.performItemClick(row(a, pkg), position, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
