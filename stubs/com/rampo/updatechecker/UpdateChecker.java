// Stand-in for the UpdateChecker library, which is not served: asks the store stand-in (StoreClient)
// for the activity's own package and answers on the main thread.
package com.rampo.updatechecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.aritraroy.rxmagneto.StoreClient;

import java.io.IOException;

public class UpdateChecker {
    private static volatile int successfulChecksRequired = 1;

    private final Activity activity;
    private final UpdateCheckerResult result;

    public UpdateChecker(Activity activity, UpdateCheckerResult result) {
        this.activity = activity;
        this.result = result;
    }

    public static void setSuccessfulChecksRequired(int checks) {
        successfulChecksRequired = checks;
    }

    public void start() {
        new Thread(() -> {
            final Runnable answer = check();
            new Handler(Looper.getMainLooper()).post(answer);
        }, "UpdateChecker").start();
    }

    private Runnable check() {
        String pkg = activity.getPackageName();
        StoreClient.Answer answer;
        try {
            answer = StoreClient.ask(pkg);
        } catch (IOException e) {
            return result::returnNetworkError;
        }
        if (answer.code == 404) {
            return result::returnAppUnpublished;
        }
        if (answer.code != 200) {
            return result::returnStoreError;
        }
        final String version = answer.version;
        if (StoreClient.VARIES.equalsIgnoreCase(version)) {
            return result::returnMultipleApksPublished;
        }
        String installed = null;
        try {
            installed = activity.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (Exception e) {
            // Unknown installed version: any store version counts as newer.
        }
        if (!StoreClient.isNewer(version, installed)) {
            return () -> result.returnUpToDate(version);
        }
        SharedPreferences prefs = activity.getSharedPreferences("updatechecker", Context.MODE_PRIVATE);
        String key = "successful_checks_" + version;
        int count = prefs.getInt(key, 0) + 1;
        prefs.edit().putInt(key, count).commit();
        if (count >= successfulChecksRequired) {
            return () -> result.foundUpdateAndShowIt(version);
        }
        return () -> result.foundUpdateAndDontShowIt(version);
    }
}
