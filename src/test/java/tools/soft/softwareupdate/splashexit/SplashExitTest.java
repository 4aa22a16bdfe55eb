/*
 * Robolectric tests for the splash, exit and web screens. They serve app lists over local HTTP and
 * check the grid each screen shows, what is cached in preferences, the single token POST,
 * permission re-requests, result codes and the store link. Before each test, reset() empties the
 * shared Globals lists and privacy link and makes AsyncTasks run inline, and stop() shuts down
 * whichever servers the test started. Lists come from Device.startServer() or from serve(), which
 * repoints Globals.strURL at a server answering one fixed body. The grid() helper lays the
 * RecyclerView out first, so names() and clicks have child views to work on.
 */
package tools.soft.softwareupdate.splashexit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;
import tools.soft.softwareupdate.Device;
import tools.soft.softwareupdate.HomeActivity;
import tools.soft.softwareupdate.R;
import tools.soft.softwareupdate.splashexit.activity.ExitActivity;
import tools.soft.softwareupdate.splashexit.activity.SplashActivity;
import tools.soft.softwareupdate.splashexit.activity.WebActivity;
import tools.soft.softwareupdate.splashexit.global.Globals;
import tools.soft.softwareupdate.splashexit.parser.AppListJSONParser;

@RunWith(RobolectricTestRunner.class)
public class SplashExitTest {
    /**
     * A list body with a single app "One" and privacy link "p". It is used as cached JSON, as a
     * served body and as the parser's base array.
     */
    private static final String ONE = "{\"privacy_link\":\"p\",\"ac_link\":\"a\",\"data\":"
            + "[{\"application_name\":\"One\",\"application_link\":\"l\",\"icon_link\":\"i\"}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Server started by serve(); it is kept here so stop() can shut it even when server is also
     * running.
     */
    private HttpServer own;

    @Before
    public void reset() {
        // The lists and privacy link are static, so clearing them stops one test's data from
        // showing up in the next.
        Globals.splashAppList = new ArrayList<>();
        Globals.exitAppList = new ArrayList<>();
        Globals.privacyPolicy = "";
        // SendAppToken runs inline: its POST is done when setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        if (own != null) own.stop(0);
        if (server != null) server.stop();
    }

    @Test
    public void splashOnlineShowsGridCachesListsSendsTokenOnce() {
        SplashActivity splash = onlineSplash();
        // Order matters: the grid must keep the server's item order.
        assertEquals(Arrays.asList("Photo Editor", "Music Player", "File Manager", "Battery Saver"), names(splash));
        assertEquals(3, ((GridLayoutManager) grid(splash).getLayoutManager()).getSpanCount());
        assertTrue(Globals.getPrefString(app, "splash_json").contains("Battery Saver"));
        // The exit list is cached by the splash too, possibly after the grid appears, so it is
        // polled rather than asserted at once.
        assertTrue(Device.idleUntil(() -> Globals.getPrefString(app, "exit_json").contains("QR Scanner")));
        // Exactly one token, "DEMO", was posted during the first splash.
        assertEquals(Arrays.asList("DEMO"), server.tokens());

        // The card at index 1 is "Music Player", so its click must open the music link as
        // ACTION_VIEW.
        grid(splash).getChildAt(1).findViewById(R.id.card_view).performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/apps/music", link.getDataString());

        // A second splash in the same test must leave the posted token count at 1.
        open(SplashActivity.class);
        assertEquals(1, server.tokens().size());
    }

    @Test
    public void splashOfflineRebuildsGridFromCache() {
        Device.setOnline(false);
        SplashActivity empty = open(SplashActivity.class);
        // Offline with nothing cached, no adapter is set at all; a failed fetch instead sets an
        // empty one (see serverErrorOrBodyWithoutDataGivesEmptyList).
        assertNull(grid(empty).getAdapter());

        Globals.setPrefString(app, "splash_json", ONE);
        // Offline with ONE cached, the grid is rebuilt from the cache, and the privacy link "p" is
        // taken from that JSON.
        assertEquals(Arrays.asList("One"), names(open(SplashActivity.class)));
        assertEquals("p", Globals.privacyPolicy);
    }

    @Test
    public void connectivityBroadcastReloadsList() throws Exception {
        SplashActivity splash = onlineSplash();
        // The already loaded four-app list is replaced: serve(ONE) repoints the URL, and going
        // online again must trigger a refetch that leaves only "One".
        serve(ONE);
        Device.setOnline(true);
        assertTrue(Device.idleUntil(() -> names(splash).equals(Arrays.asList("One"))));
    }

    @Test
    public void privacyOpensWebAndStartClosesSplashOnOk() {
        Globals.privacyPolicy = "https://example.com/privacy";
        Device.setOnline(false);
        SplashActivity splash = open(SplashActivity.class);
        // Offline, the splash fetches no list, so the privacy click carries the link preset above.
        splash.findViewById(R.id.llPrivacyPolicy).performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The captured intent is replayed into a real WebActivity to check which URL its WebView
        // loads.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("https://example.com/privacy", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        splash.findViewById(R.id.llStart).performClick();
        ShadowActivity.IntentForResult start = shadowOf(splash).getNextStartedActivityForResult();
        // Start opens HomeActivity for result with request code 1010. Only RESULT_OK finishes the
        // splash; RESULT_CANCELED leaves it open.
        assertEquals(1010, start.requestCode);
        Intent home = start.intent;
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        shadowOf(splash).receiveResult(home, Activity.RESULT_CANCELED, null);
        assertFalse(splash.isFinishing());
        shadowOf(splash).receiveResult(home, Activity.RESULT_OK, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDeniedPermissionIsAskedAgainOnlyWhileTheUserMayBeAsked() {
        Device.setOnline(false);
        SplashActivity splash = open(SplashActivity.class);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The splash asks for storage permission as soon as it opens.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(storage, asked.requestedPermissions);
        // An interrupted request, then a denial with "don't ask again".
        splash.onRequestPermissionsResult(1, new String[0], new int[0]);
        splash.onRequestPermissionsResult(1, storage, denied);
        // Same request object: neither the empty result nor the denial without rationale caused a
        // new request.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());
        // Once a rationale may be shown, a denial makes the splash ask again, so the last request
        // changes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        splash.onRequestPermissionsResult(1, storage, denied);
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void exitShowsListAndAnswersYesNoRateUs() {
        server = Device.startServer();
        Device.setOnline(true);
        ExitActivity yes = open(ExitActivity.class);
        assertTrue(Device.idleUntil(() -> names(yes).equals(Arrays.asList("QR Scanner", "Flashlight", "Voice Recorder"))));
        yes.findViewById(R.id.txtYes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
        // Yes returns RESULT_OK with isExit=true and finishes the screen.
        assertTrue(shadowOf(yes).getResultIntent().getBooleanExtra("isExit", false));
        assertTrue(yes.isFinishing());

        Device.setOnline(false);
        ExitActivity no = open(ExitActivity.class);
        no.findViewById(R.id.txtNo).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(no).getResultCode());
        // No also returns RESULT_OK, but with no result intent, so the caller sees no isExit flag.
        assertNull(shadowOf(no).getResultIntent());
        assertTrue(no.isFinishing());

        ExitActivity rate = open(ExitActivity.class);
        // With activity checks on, starting an intent nothing resolves throws. That is how the
        // first Rate Us click ends in the "no Google Play" toast.
        shadowOf(app).checkActivities(true);
        rate.findViewById(R.id.llRateUs).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=tools.soft.softwareupdate"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        // Once the market intent resolves, the second click starts it with the app's own package
        // in the URI.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        rate.findViewById(R.id.llRateUs).performClick();
        assertEquals(market.getData(), shadowOf(rate).getNextStartedActivity().getData());
    }

    @Test
    public void serverErrorOrBodyWithoutDataGivesEmptyList() throws Exception {
        server = Device.startServer();
        server.setFailing(true);
        Device.setOnline(true);
        SplashActivity failed = open(SplashActivity.class);
        // A failing server still yields an adapter, but an empty one, so the test waits for the
        // adapter to appear rather than for items.
        assertTrue(Device.idleUntil(() -> grid(failed).getAdapter() != null));
        assertEquals(0, grid(failed).getAdapter().getItemCount());

        // A body without "data" also gives zero items; this path is checked on the exit screen.
        serve("{\"privacy_link\":\"p\",\"ac_link\":\"a\"}");
        ExitActivity exit = open(ExitActivity.class);
        assertTrue(Device.idleUntil(() -> grid(exit).getAdapter() != null));
        assertEquals(0, grid(exit).getAdapter().getItemCount());
    }

    @Test
    public void parserNullForIncompleteAppEmptyForNone() throws Exception {
        AppListJSONParser parser = new AppListJSONParser();
        // One incomplete entry, here an empty object after a valid app, makes the whole result
        // null rather than a shorter list. A non-object element does the same, while an empty
        // array gives an empty list.
        assertNull(parser.SetAppListPropertiesFromJSONArray(new JSONObject(ONE).getJSONArray("data").put(new JSONObject())));
        assertNull(parser.SetAppListPropertiesFromJSONArray(new JSONArray("[1]")));
        assertTrue(parser.SetAppListPropertiesFromJSONArray(new JSONArray()).isEmpty());
    }

    private SplashActivity onlineSplash() {
        server = Device.startServer();
        Device.setOnline(true);
        SplashActivity splash = open(SplashActivity.class);
        // Waits for both the four-app grid and the "token" preference flag, so callers start with
        // the list shown and the token sent.
        assertTrue(Device.idleUntil(() -> names(splash).size() == 4 && Globals.getPrefBoolean(app, "token")));
        return splash;
    }

    /** Points the list server at one answering body to everything. */
    private void serve(String body) throws Exception {
        // Port 0 lets the system choose a free port, which is read back to build Globals.strURL.
        own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", ex -> {
            // The Content-Length header is the UTF-8 byte count, not the character count.
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        own.start();
        Globals.strURL = "http://127.0.0.1:" + own.getAddress().getPort() + "/";
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() drives the activity through create, start, resume and visible, so its views and
        // first fetch are under way.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static RecyclerView grid(Activity screen) {
        RecyclerView grid = screen.findViewById(R.id.rvAppList);
        // A forced measure and layout at 1080x1920 makes the RecyclerView create child views for
        // its items. Without it, getChildCount() can stay 0 and clicks find nothing.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static List<String> names(Activity screen) {
        RecyclerView grid = grid(screen);
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so this reflects the bound views rather than the
        // adapter's item count.
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }
}
