/*
 * Runs the splash screen end to end in Robolectric's native graphics mode. It sets up the local
 * server and sample apps, marks the device online and creates the splash activity. Once the app
 * grid has rows, the whole window is laid out at 1080 by 1920, its visible texts are printed and
 * it is drawn to a PNG.
 */
package tools.soft.softwareupdate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;
import tools.soft.softwareupdate.splashexit.activity.SplashActivity;

/**
 * Starts the app as Android would: the server stand-in, a few installed apps, the sticky
 * connectivity broadcast, then the launcher activity. Prints the splash screen's texts and saves
 * its screenshot to target/splash.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The server is stopped in finally even when a step fails.
        StandInServer server = Device.startServer();
        try {
            Device.installSample();
            Device.setOnline(true);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            RecyclerView grid = (RecyclerView) splash.findViewById(R.id.rvAppList);
            // Waits for the list from the server to reach the grid; the result is not checked, so
            // a false result still goes on to the screenshot.
            Device.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);

            View screen = splash.getWindow().getDecorView();
            // The decor view is measured with exact specs and laid out by hand, so drawing gets a
            // fixed 1080 by 1920 size.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            System.out.println("Splash screen shows:");
            printTexts(screen);
            Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // The target folder must already exist, or FileOutputStream throws and the run fails.
            try (FileOutputStream out = new FileOutputStream("target/splash.png")) {
                // The quality value is ignored for PNG, which is lossless.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/splash.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first in child order, printing each shown TextView that has text,
     * indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
