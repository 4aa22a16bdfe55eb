// Stand-in for the RxMagneto library, which is not served: asks the store stand-in (StoreClient)
// for a package's latest version and compares it with the installed one.
package com.aritraroy.rxmagneto;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;

import rx.Observable;

public final class RxMagneto {
    private static final RxMagneto INSTANCE = new RxMagneto();

    private Context context;

    private RxMagneto() {}

    public static RxMagneto getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Emits whether the store has a newer version; any failure is an onError with a message. */
    public Observable<Boolean> isUpgradeAvailable(final String packageName) {
        return Observable.fromCallable(() -> {
            if (context == null) {
                throw new IllegalStateException("RxMagneto is not initialized");
            }
            String installed;
            try {
                installed = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Package not installed: " + packageName);
            }
            StoreClient.Answer answer;
            try {
                answer = StoreClient.ask(packageName);
            } catch (IOException e) {
                throw new IOException("Store unreachable: " + e, e);
            }
            if (answer.code == 404) {
                throw new IllegalStateException("App not published on the store: " + packageName);
            }
            if (answer.code != 200) {
                throw new IllegalStateException("Store error " + answer.code + " for " + packageName);
            }
            return StoreClient.isNewer(answer.version, installed);
        });
    }
}
