/*
 * Drives the home screen as reached from the splash screen. setUp clears the static lists and
 * flags in Globals, HomeActivity and JVRHelper, clicks the splash start button, checks that
 * HomeActivity was started for result with code 1010, and builds home from that intent. One test
 * clicks each home button and checks the started screen and the static click mode and flag it
 * sets; the other answers the exit screen with no and then yes, handing each result back by hand
 * through receiveResult.
 */
package tools.soft.softwareupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;

import tools.soft.softwareupdate.splashexit.activity.ExitActivity;
import tools.soft.softwareupdate.splashexit.activity.SplashActivity;
import tools.soft.softwareupdate.splashexit.global.Globals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private SplashActivity splash;
    private IntentForResult start;
    private HomeActivity home;

    @Before
    public void setUp() {
        // These statics keep their values between tests in one run, so each is reset before the
        // splash is built.
        Globals.splashAppList = new ArrayList<>();
        Globals.exitAppList = new ArrayList<>();
        HomeActivity.click = 0;
        HomeActivity.home_activity = null;
        JVRHelper.is_come_from_home = false;
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.llStart).performClick();
        start = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(HomeActivity.class.getName(), start.intent.getComponent().getClassName());
        assertEquals(1010, start.requestCode);
        home = Robolectric.buildActivity(HomeActivity.class, start.intent).setup().get();
    }

    @Test
    public void homeOpensEveryScreen() {
        assertSame(home, HomeActivity.home_activity);
        assertOpens(home, R.id.home_update_checker, UpdateCheckerActivity.class);
        assertOpens(home, R.id.home_available_update, AvalibleUpdateActivity.class);
        assertOpens(home, R.id.home_installed_apps, InstallAppActivity.class);
        // Installed apps sets click to 1 and system apps to 2; InstallAppActivity reads this mode.
        assertEquals(1, HomeActivity.click);
        assertTrue(JVRHelper.is_come_from_home);
        // Cleared so the next assertion proves the system apps button sets it again.
        JVRHelper.is_come_from_home = false;
        assertOpens(home, R.id.home_system_apps, InstallAppActivity.class);
        assertEquals(2, HomeActivity.click);
        assertTrue(JVRHelper.is_come_from_home);
        assertOpens(home, R.id.home_apk_manager, ApkManagerActivity.class);
    }

    @Test
    public void backAsksExitWhereNoStaysAndYesClosesHomeAndSplash() {
        answerExit(home, R.id.txtNo);
        assertFalse(home.isFinishing());
        answerExit(home, R.id.txtYes);
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        // Splash gets home's RESULT_OK as the answer to its request, and must finish too.
        shadowOf(splash).receiveResult(start.intent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertTrue(splash.isFinishing());
    }

    private static void assertOpens(Activity home, int button, Class<?> screen) {
        home.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Back starts the exit screen for result; that screen is built, clicked and its own result
     * code and intent are returned to home.
     */
    private static void answerExit(HomeActivity home, int button) {
        home.onBackPressed();
        IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), ask.intent.getComponent().getClassName());
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, ask.intent).setup().get();
        exit.findViewById(button).performClick();
        shadowOf(home).receiveResult(ask.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
    }
}
