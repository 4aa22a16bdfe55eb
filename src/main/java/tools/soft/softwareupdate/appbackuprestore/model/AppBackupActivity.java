/*
 * Lists the installed apps that lack the system flag, using the shared list row adapter, and a tap
 * copies that app's APK file byte for byte into the backup folder. On Android 6.0 and later it
 * first asks for the required permissions when the first of them is missing, but the listing goes
 * on without waiting for the answer. The outcome of each copy is shown in a toast.
 */
package tools.soft.softwareupdate.appbackuprestore.model;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tools.soft.softwareupdate.ApkAdapter;
import tools.soft.softwareupdate.R;

/**
 * Lists the installed user apps; a tap copies that app's APK into Constant.BACKUP_FOLDER.
 */
public class AppBackupActivity extends Activity {

    /**
     * The same list instance backs the adapter, so a tapped position indexes it directly.
     */
    List<PackageInfo> user_apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installapp);
        ((TextView) findViewById(R.id.title)).setText("App Backup");

        // Only the first permission is checked; when it is missing, the whole array is requested
        // with request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Constant.ALL_REQUIRED_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(Constant.ALL_REQUIRED_PERMISSION, 1);
        }

        final PackageManager package_manager = getPackageManager();
        for (PackageInfo package_info : package_manager.getInstalledPackages(0)) {
            // Apps with FLAG_SYSTEM clear count as user apps; updated system apps keep that flag
            // and are left out.
            if ((package_info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                user_apps.add(package_info);
            }
        }
        ListView app_list = (ListView) findViewById(R.id.applist);
        app_list.setAdapter(new ApkAdapter(this, user_apps, package_manager));
        app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                backup(user_apps.get(position));
            }
        });
    }

    /**
     * Copies the APK as "<package>_<version>.apk", making the folder when it is missing.
     */
    private void backup(PackageInfo package_info) {
        File folder = new File(Constant.BACKUP_FOLDER);
        // For example, package com.example.notes at version 2.0 gives com.example.notes_2.0.apk; a
        // second backup of the same version overwrites it.
        File backup = new File(folder, package_info.packageName + "_" + package_info.versionName + ".apk");
        // The result of mkdirs is not checked; if the folder still cannot be made, opening the
        // output throws and the failure toast shows.
        folder.mkdirs();
        try (InputStream in = new FileInputStream(package_info.applicationInfo.sourceDir);
             OutputStream out = new FileOutputStream(backup)) {
            // Copies in 8 KB chunks until read returns -1, and both streams close on leaving the
            // try, even on failure.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            Toast.makeText(this, "Backup saved: " + backup.getPath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(this, "Backup failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
