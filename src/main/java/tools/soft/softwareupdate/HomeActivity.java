/*
 * The main menu screen. Each of its five buttons plays a press animation and opens another screen
 * with a slide transition, and the two app list buttons first set shared static flags that the
 * list screen reads. Creating it also schedules the two daily update reminders. Back opens an exit
 * prompt for a result, and only an answer carrying isExit finishes this screen with RESULT_OK.
 */
package tools.soft.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tools.soft.softwareupdate.services.ReminderReceiver;
import tools.soft.softwareupdate.splashexit.activity.ExitActivity;

/**
 * The hub that opens every screen. Back asks ExitActivity; its Yes closes this screen with
 * RESULT_OK, so the splash that started it for a result closes too.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

    /**
     * Set to the newest instance in onCreate so other screens can reach it; it keeps that instance
     * until another creation replaces it.
     */
    public static Activity home_activity = null;
    /**
     * The mode InstallAppActivity and APKAdsAdapter read: 1 user apps, 2 system apps, 3 all apps.
     */
    public static int click = 0;
    /**
     * Identifies the exit prompt's result in onActivityResult; results with other request codes
     * are ignored there.
     */
    static final int EXIT_REQUEST_CODE = 1020;
    Animation push_animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        home_activity = this;
        // Runs on every creation; the alarms reuse fixed request codes, so this resets them rather
        // than adding more.
        ReminderReceiver.setDailyAlarms(this);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.buttonpush);
        findViewById(R.id.home_update_checker).setOnClickListener(this);
        findViewById(R.id.home_available_update).setOnClickListener(this);
        findViewById(R.id.home_installed_apps).setOnClickListener(this);
        findViewById(R.id.home_system_apps).setOnClickListener(this);
        findViewById(R.id.home_apk_manager).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The animation starts on the tapped view and plays while the next screen opens.
        v.startAnimation(push_animation);
        int id = v.getId();
        if (id == R.id.home_update_checker) {
            startActivity(new Intent(this, UpdateCheckerActivity.class));
        } else if (id == R.id.home_available_update) {
            startActivity(new Intent(this, AvalibleUpdateActivity.class));
        } else if (id == R.id.home_installed_apps || id == R.id.home_system_apps) {
            // Both flags are set before startActivity so the list screen sees them when it is
            // created. For example, Installed apps sets click to 1 and System apps sets it to 2.
            JVRHelper.is_come_from_home = true;
            click = id == R.id.home_installed_apps ? 1 : 2;
            startActivity(new Intent(this, InstallAppActivity.class));
        } else if (id == R.id.home_apk_manager) {
            startActivity(new Intent(this, ApkManagerActivity.class));
        }
        // The slide runs after every tap, since only the five menu views use this listener and
        // each one starts a screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(this, ExitActivity.class), EXIT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ExitActivity returns RESULT_OK for both answers; only Yes carries isExit.
        if (requestCode == EXIT_REQUEST_CODE && resultCode == RESULT_OK
                && data != null && data.getBooleanExtra("isExit", false)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
