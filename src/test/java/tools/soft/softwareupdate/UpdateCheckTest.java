/*
 * Tests the update scan in UpdateCheckerActivity and the walk in AvalibleUpdateActivity against
 * local HTTP servers. setUp starts the sample server with Device.startServer, loads sample.json
 * into store, installs the sample apps plus com.example.last and raises its store version, so four
 * packages have updates. AsyncTask work is posted to the main looper, so it runs only when
 * Device.idleUntil idles it. storeNowHas and answerSlowly repoint the store.url system property at
 * a second server or a slow HttpServer. Tests wait with idleUntil, then compare the sorted package
 * names shown and cached in SQLite; tearDown resets Rx hooks and stops every server.
 */
package tools.soft.softwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.internal.operators.OnSubscribeFromCallable;
import rx.plugins.RxJavaHooks;

import standin.StandInServer;
import tools.soft.softwareupdate.classes.UpdateRequireAppsClass;
import tools.soft.softwareupdate.sqlite.SqliteUpdateRequire;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * server runs for the whole test; changedStore is the latest from storeNowHas, and each one it
     * replaces is stopped first.
     */
    private StandInServer server, changedStore;
    private HttpServer slowStore;
    /**
     * Parsed once per test and edited in place by storeNowHas, so each new store keeps the earlier
     * changes of the same test.
     */
    private JSONObject store;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        store = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/sample.json")), "UTF-8"));
        Device.installSample();
        // The last installed package has an update too.
        Device.install("com.example.last", "Last", "1.0", false);
        // Installed 1.0 against store 1.1 gives the fourth update in UPDATES.
        storeNowHas("com.example.last", "1.1");
        JVRHelper.counter = 0;
        JVRHelper.is_come_from_notification = false;
        // Background work starts only once the main thread is free, as it mostly does on a device.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
    }

    @After
    public void tearDown() {
        // Rx hooks are static; without this reset, the failing-check hook of one test would carry
        // into later ones.
        RxJavaHooks.reset();
        if (slowStore != null) {
            // Zero means stop without waiting for open exchanges.
            slowStore.stop(0);
        }
        server.stop();
        if (changedStore != null) {
            changedStore.stop();
        }
    }

    private UpdateCheckerActivity openChecker() {
        return Robolectric.buildActivity(UpdateCheckerActivity.class).setup().get();
    }

    private static List<String> listed(ListView list) {
        List<String> packages = new ArrayList<>();
        // The adapter is null until the screen has listed something, which gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            packages.add(((UpdateRequireAppsClass) list.getAdapter().getItem(i)).app_package);
        }
        return packages;
    }

    /**
     * Kept in sorted order so it can be compared with sorted results.
     */
    private static final List<String> UPDATES = Arrays.asList("com.example.last", "com.example.music", "com.example.notes", "tools.soft.softwareupdate");

    /** The scan has dispatched every package, closed its dialog and listed (and cached) these. */
    private static boolean scanned(UpdateCheckerActivity checker, List<String> updates) {
        // All four must hold at once: every package dispatched (app_counter equals
        // all_applist_size), the progress dialog closed, and the same names in the list and in the
        // SQLite cache.
        return checker.app_counter == checker.all_applist_size && !checker.custom_progress_dialog.isShowing()
                && updates.equals(sorted(listed(checker.app_list))) && updates.equals(sorted(cached(checker)));
    }

    private static List<String> cached(UpdateCheckerActivity checker) {
        List<String> packages = new ArrayList<>();
        // Opened for reading and closed after the rows are copied out.
        SqliteUpdateRequire cache = new SqliteUpdateRequire(checker).openToRead();
        for (Object row : cache.getAppsList()) {
            packages.add(((UpdateRequireAppsClass) row).app_package);
        }
        cache.close();
        return packages;
    }

    @Test
    public void firstOpenScansEveryPackageAndCachesTheUpdates() {
        UpdateCheckerActivity checker = openChecker();
        assertTrue(Device.idleUntil(() -> scanned(checker, UPDATES)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(ShadowDialog.getShownDialogs().contains(dialog));
        assertEquals("Checking for App Update", text(dialog, R.id.dialog_progress_txt_header));
        assertEquals("Hide", text(dialog, R.id.dialog_progress_btn_hide));
        // At the end the count reads total over total and the percentage 100 %.
        assertEquals(checker.all_applist_size + "/" + checker.all_applist_size, text(dialog, R.id.dialog_progress_txt_count));
        assertEquals("100 %", text(dialog, R.id.dialog_progress_txt_percentage));

        assertEquals(View.GONE, checker.txt_nodata.getVisibility());
    }

    @Test
    public void nextThreeOpensShowTheCacheThenOneScansAgain() {
        UpdateCheckerActivity first = openChecker();
        assertTrue(Device.idleUntil(() -> scanned(first, UPDATES)));
        // Music leaves the device, but opens two to four must still show the cached four updates
        // and no dialog, proving they read the cache.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.music");
        for (int open = 2; open <= 4; open++) {
            // Reset so a null latest dialog means this open showed none.
            ShadowDialog.reset();
            UpdateCheckerActivity checker = openChecker();
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(View.VISIBLE, checker.rel_refresh.getVisibility());
            assertEquals(UPDATES, sorted(listed(checker.app_list)));
        }
        // The fifth open scans again, and music is gone from both list and cache.
        UpdateCheckerActivity fifth = openChecker();
        assertTrue(Device.idleUntil(() -> scanned(fifth, Arrays.asList("com.example.last", "com.example.notes", "tools.soft.softwareupdate"))));
    }

    @Test
    public void refreshScansAgainFromTheFirstPackageAndReplacesTheCache() throws Exception {
        UpdateCheckerActivity checker = openChecker();
        assertTrue(Device.idleUntil(() -> scanned(checker, UPDATES)));
        // Music's store version now equals the installed 3.4, so the refresh must drop it.
        storeNowHas("com.example.music", "3.4");
        checker.rel_refresh.performClick();
        assertTrue(checker.custom_progress_dialog.isShowing());

        Button hide = (Button) checker.custom_progress_dialog.findViewById(R.id.dialog_progress_btn_hide);
        // Hiding closes the dialog and shows the loading view; clicking that view brings the
        // dialog back while the scan goes on.
        hide.performClick();
        assertFalse(checker.custom_progress_dialog.isShowing());
        assertEquals(View.VISIBLE, checker.av_loadingview.getVisibility());
        checker.av_loadingview.performClick();
        assertTrue(checker.custom_progress_dialog.isShowing());

        // The new results replace the cache rather than add to it, since music must be absent from
        // it.
        assertTrue(Device.idleUntil(() -> scanned(checker, Arrays.asList("com.example.last", "com.example.notes", "tools.soft.softwareupdate"))));
    }

    @Test
    public void aRefreshThatFindsNothingLeavesNoRows() throws Exception {
        UpdateCheckerActivity checker = openChecker();
        assertTrue(Device.idleUntil(() -> scanned(checker, UPDATES)));
        // Each updated package's store version is set so none is newer; the scan then ends with an
        // empty list and cache and the no-data text.
        storeNowHas("com.example.last", "1.0");
        storeNowHas("com.example.music", "3.4");
        storeNowHas("com.example.notes", "2.0");
        storeNowHas("tools.soft.softwareupdate", "1.0");
        checker.rel_refresh.performClick();
        assertTrue(Device.idleUntil(() -> scanned(checker, Collections.<String>emptyList())));
        assertEquals(View.VISIBLE, checker.txt_nodata.getVisibility());
    }

    @Test
    public void aRefreshWhileScanningLeavesOneScan() throws Exception {
        // Every store answer now takes 200 ms, so the scan is still running when refresh is
        // clicked.
        answerSlowly();
        UpdateCheckerActivity checker = openChecker();
        // Refresh shows with the first row, here while an app with an update is still checked.
        assertTrue(Device.idleUntil(() -> checker.rel_refresh.getVisibility() == View.VISIBLE
                && checker.app_counter < checker.all_applist_size
                && UPDATES.contains(checker.all_app_list.get(checker.app_counter - 1).packageName)));
        checker.custom_progress_dialog.findViewById(R.id.dialog_progress_btn_hide).performClick();
        // A refresh mid-scan must still end with exactly the four updates in list and cache; a
        // second scan adding duplicates would fail the equality in scanned.
        checker.rel_refresh.performClick();
        assertTrue(Device.idleUntil(() -> scanned(checker, UPDATES)));
    }

    @Test
    public void checksFailingWithoutAMessageEndTheScanWithNoRows() {
        // Every Observable built by fromCallable is swapped for one that fails at once with a
        // message-less IOException; other observables are left alone.
        RxJavaHooks.setOnObservableCreate(check -> check instanceof OnSubscribeFromCallable
                ? (Observable.OnSubscribe) s -> ((Subscriber) s).onError(new IOException()) : check);
        UpdateCheckerActivity checker = openChecker();
        // Each failed check still counts, so the scan completes with no rows.
        assertTrue(Device.idleUntil(() -> scanned(checker, Collections.<String>emptyList())));
        assertEquals(View.VISIBLE, checker.txt_nodata.getVisibility());
    }

    @Test
    public void aRowOpensItsDetails() {
        UpdateCheckerActivity checker = openChecker();
        assertTrue(Device.idleUntil(() -> scanned(checker, UPDATES)));
        int row = listed(checker.app_list).indexOf("com.example.notes");
        // Clicks the notes row by position, with no view and id 0.
        checker.app_list.performItemClick(null, row, 0);
        assertEquals(AppApkInfoActivity.class.getName(),
                shadowOf(checker).getNextStartedActivity().getComponent().getClassName());
        // The click copies the app's label, version, APK path from Device.install and its
        // permissions in install order into JVRHelper.
        assertEquals("Notes", JVRHelper.app_name);
        assertEquals("2.0", JVRHelper.app_version);
        assertTrue(JVRHelper.app_path.endsWith("com.example.notes.apk"));
        assertEquals(Arrays.asList("android.permission.INTERNET", "android.permission.CAMERA"), Arrays.asList(JVRHelper.require_permissions));
    }

    @Test
    public void availableUpdatesWalksEveryPackageOnce() throws Exception {
        AvalibleUpdateActivity available = Robolectric.buildActivity(AvalibleUpdateActivity.class).setup().get();
        ProgressDialog dialog = available.mProgressDialog;
        // Done when final_pakage_list reaches size and the dialog has closed.
        assertTrue(Device.idleUntil(() -> available.final_pakage_list.size() == available.size && !dialog.isShowing()));
        // JVRHelper.counter matches size, so each package was visited once.
        assertEquals(available.size, JVRHelper.counter);
        assertEquals(available.size, available.apkList.getAdapter().getCount());
        assertEquals(View.GONE, available.notext.getVisibility());
        // The progress dialog ends at its maximum of 100.
        assertEquals(100, dialog.getMax());
        assertEquals(100, dialog.getProgress());

        // With this app current in the store, a new screen must end with the no-data text and an
        // empty list.
        storeNowHas("tools.soft.softwareupdate", "1.0");
        AvalibleUpdateActivity upToDate = Robolectric.buildActivity(AvalibleUpdateActivity.class).setup().get();
        assertTrue(Device.idleUntil(() -> upToDate.notext.getVisibility() == View.VISIBLE && !upToDate.mProgressDialog.isShowing()));
        assertTrue(upToDate.final_pakage_list.isEmpty());
    }

    @Test
    public void aWalkGoesOnThroughAReturnToItAndStopsAtBack() throws Exception {
        answerSlowly();
        ActivityController<AvalibleUpdateActivity> controller = Robolectric.buildActivity(AvalibleUpdateActivity.class).setup();
        AvalibleUpdateActivity available = controller.get();
        // Pausing and resuming mid-walk with slow answers must neither stop nor restart it; the
        // set below has one entry per package only if none repeats.
        controller.pause().resume();
        assertTrue(Device.idleUntil(() -> available.final_pakage_list.size() == available.size && !available.mProgressDialog.isShowing()));
        Set<String> listed = new HashSet<>();
        for (PackageInfo info : available.final_pakage_list) {
            listed.add(info.packageName);
        }
        assertEquals(available.size, listed.size());

        AvalibleUpdateActivity left = Robolectric.buildActivity(AvalibleUpdateActivity.class).setup().get();
        // The dialog's negative button and then back stop the walk after its first package:
        // counter stays 1, and only the package already under way is added.
        left.mProgressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        left.onBackPressed();
        assertEquals(1, JVRHelper.counter);
        assertTrue(Device.idleUntil(() -> left.final_pakage_list.size() == 1));
        assertEquals(1, JVRHelper.counter);
    }

    /** Points the store setting at one that answers as the sample's store does, each time after a pause. */
    private void answerSlowly() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for store.url.
        slowStore = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slowStore.createContext("/", ex -> {
            // Looks up the part of the request path after its first 15 characters as a package in
            // the store object; an unknown package gives an empty string.
            byte[] version = store.optJSONObject("store").optString(ex.getRequestURI().getPath().substring(15)).getBytes("UTF-8");
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A known package gets 200 with the version as body; an unknown one gets 404, where
            // length -1 means no body.
            ex.sendResponseHeaders(version.length > 0 ? 200 : 404, version.length > 0 ? version.length : -1);
            ex.getResponseBody().write(version);
            ex.close();
        });
        slowStore.start();
        System.setProperty("store.url", "http://127.0.0.1:" + slowStore.getAddress().getPort() + "/store/");
    }

    /** Points the store setting at a second stand-in whose store has this version of the package. */
    private void storeNowHas(String packageName, String version) throws Exception {
        // Only one changed store runs at a time, and tearDown stops the last.
        if (changedStore != null) {
            changedStore.stop();
        }
        store.getJSONObject("store").put(packageName, version);
        // The new server serves the whole edited JSON, including every earlier change.
        changedStore = new StandInServer(store.toString());
        System.setProperty("store.url", changedStore.start() + "store/");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sorts in place and returns the same list, so the caller's list changes too.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }
}
