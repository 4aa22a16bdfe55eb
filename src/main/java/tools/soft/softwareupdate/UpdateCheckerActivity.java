/*
 * Checks installed apps for available upgrades one at a time through RxMagneto, saves the apps
 * that have one in a SQLite table and lists them, and shows the saved list on most opens instead
 * of rescanning. onCreate picks between a fresh scan and the saved table. A scan is a chain:
 * CheckUpdateList starts an UpdateCheckTask for the package at app_counter, checkIsUpdateAvailable
 * subscribes to the upgrade check, and showResult records a hit and calls CheckUpdateList again
 * for the next package. The fields package_info, packag_name, app_counter and update_app_list
 * carry the scan's state between these steps, and the chain keeps one check in flight at a time.
 * Tapping a listed app copies its data into JVRHelper's static fields and opens
 * AppApkInfoActivity, while a custom dialog shows progress and AdMob ads load alongside.
 */
package tools.soft.softwareupdate;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aritraroy.rxmagneto.RxMagneto;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import tools.soft.softwareupdate.classes.UpdateRequireAppsClass;
import tools.soft.softwareupdate.sqlite.SqliteUpdateRequire;

public class UpdateCheckerActivity extends AppCompatActivity {

    PackageManager package_manager;
    /**
     * Snapshot of installed packages, read once in onCreate with GET_PERMISSIONS so each entry's
     * requestedPermissions is filled for showResult; the scan walks this list by index.
     */
    List<PackageInfo> all_app_list = new ArrayList<>();

    RxMagneto rxMagneto;
    // The scan's pending checks; a Refresh or the screen's end drops them.
    CompositeSubscription update_subscriptions = new CompositeSubscription();
    /**
     * Package whose check CheckUpdateList last started; UpdateCheckTask reads it on its background
     * thread, and it stays put until that check's result moves the chain on.
     */
    PackageInfo package_info;
    /**
     * app_counter is the index of the next package to start, so while a check runs it is one past
     * that package; app_open_count is the stored open count that decides between scanning and
     * showing the saved table.
     */
    int all_applist_size = 0, app_counter = 0, app_open_count = 0;

    Typeface font_type;

    SqliteUpdateRequire sqlite_update_apps;
    TextView txt_header, txt_nodata;
    ListView app_list;
    RelativeLayout rel_refresh;
    UpdateRequireAppsAdapter update_adapter;

    /**
     * Rows behind the ListView; the item click indexes into it by position, so it must hold the
     * same rows as the adapter in use.
     */
    ArrayList<UpdateRequireAppsClass> array_update_requires = new ArrayList<>();
    UpdateRequireAppsClass update_require_data;

    AVLoadingIndicatorView av_loadingview;

    /**
     * is_back tells BackScreen a back press from an item tap; is_update_available only holds the
     * last parsed result.
     */
    boolean is_back = false, is_update_available = false;
    /**
     * Package name of the package being checked, kept in step with package_info.
     */
    String packag_name = "";

    /**
     * Packages found with an upgrade in the current scan, in scan order; RefreshAdapter rebuilds
     * the visible rows from it.
     */
    ArrayList<PackageInfo> update_app_list = new ArrayList<>();
    String version_name = "";
    UpdateCheckTask update_check_task;

    ProgressDialog progressDialog = null;
    /**
     * Built by MyProgressDialog on the first scan and then reused, shown again rather than
     * rebuilt, by later scans and by taps on the loading indicator.
     */
    Dialog custom_progress_dialog;

    Button progress_btn_ad_hide;
    TextView progress_txt_header, progress_txt_message, progress_txt_percentage, progress_txt_progress_count;

    String progress_header, progress_message;
    ProgressBar liner_progress;

    RelativeLayout rel_ads;

    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_update_checker);

            font_type = Typeface.createFromAsset(getAssets(), JVRHelper.roboto_font_path);

            package_manager = getPackageManager();
            all_app_list = package_manager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
            all_applist_size = all_app_list.size();

            sqlite_update_apps = new SqliteUpdateRequire(UpdateCheckerActivity.this);
            // The table stays open for writing for the screen's life, since both branches below
            // and showResult use it.
            sqlite_update_apps.openToWrite();

            rxMagneto = RxMagneto.getInstance();
            rxMagneto.initialize(this);

            av_loadingview = (AVLoadingIndicatorView) findViewById(R.id.av_loading);
            av_loadingview.setVisibility(View.GONE);

            txt_header = (TextView) findViewById(R.id.title);
            txt_header.setText("List Of update");
            txt_header.setTypeface(font_type);

            app_list = (ListView) findViewById(R.id.androidlist);
            txt_nodata = (TextView) findViewById(R.id.txt_nodata);
            txt_nodata.setVisibility(View.GONE);

            rel_refresh = (RelativeLayout) findViewById(R.id.update_rel_refresh);

            app_counter = 0;

            app_open_count = StoredPreferencesValue.getAppOpenCount(StoredPreferencesValue.app_open_count_key, UpdateCheckerActivity.this);

            Log.e("App Count :: ", String.valueOf(app_open_count));

            // Open counts cycle so that after the first open every fourth one scans: 0 scans and
            // stores 1; 1, 2 and 3 show the saved rows and store 2, 3 and 4; 4 scans and stores 1.
            // The table is emptied first so the new scan's inserts replace the old rows.
            if (app_open_count == 0 || app_open_count == 4) {
                rel_refresh.setVisibility(View.GONE);
                sqlite_update_apps.deleteAllAppsData();
                CheckUpdateList();

                if (app_open_count == 4) {
                    app_open_count = 1;
                } else if (app_open_count == 0) {
                    app_open_count++;
                }

                StoredPreferencesValue.setAppOpenCount(StoredPreferencesValue.app_open_count_key, app_open_count, UpdateCheckerActivity.this);

            } else {

                rel_refresh.setVisibility(View.VISIBLE);
                // Rows saved by the last scan; when there are none no adapter is set, so the list
                // stays blank and txt_nodata stays hidden.
                array_update_requires = (ArrayList<UpdateRequireAppsClass>) sqlite_update_apps.getAppsList();

                if (array_update_requires.size() > 0) {
                    update_adapter = new UpdateRequireAppsAdapter(UpdateCheckerActivity.this, R.layout.apklist_item, array_update_requires);
                    app_list.setAdapter(update_adapter);
                }

                app_open_count++;
                StoredPreferencesValue.setAppOpenCount(StoredPreferencesValue.app_open_count_key, app_open_count, UpdateCheckerActivity.this);

            }

            // The loading indicator is the handle for a hidden progress dialog: the dialog's Hide
            // button shows the indicator, and tapping the indicator hides it again and reopens the
            // dialog if one exists.
            av_loadingview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (av_loadingview.getVisibility() == View.GONE) {
                        showProgressBar();
                    } else {
                        dismissProgressBar();
                    }

                    if (custom_progress_dialog != null) {
                        if (!custom_progress_dialog.isShowing()) {
                            custom_progress_dialog.show();
                        }
                    }

                }
            });

            app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // Each field is trimmed here, then copied into JVRHelper for the detail
                    // screen.
                    String txt_pkg_appname = array_update_requires.get(position).app_name.trim();
                    String txt_pkg_packagename = array_update_requires.get(position).app_package.trim();
                    String txt_pkg_version = array_update_requires.get(position).app_version.trim();
                    String txt_pkg_installtime = array_update_requires.get(position).install_time.trim();
                    String txt_pkg_updatetime = array_update_requires.get(position).last_update_time.trim();
                    String txt_pkg_update_available = array_update_requires.get(position).check_update.trim();
                    String txt_pkg_targets = array_update_requires.get(position).target_sdk_version.trim();
                    String txt_pkg_sourcedir = array_update_requires.get(position).app_path.trim();
                    String[] txt_pkg_permissions = array_update_requires.get(position).require_permissions;
                    Bitmap txt_pkg_icon = array_update_requires.get(position).icon_bitmap;

                    if (txt_pkg_icon == null) {
                        txt_pkg_icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_commen);
                    }

                    // The icon is passed both as a bitmap and as PNG bytes; PNG is lossless, so
                    // the quality value of 100 does not change the output.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    txt_pkg_icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    if (txt_pkg_appname == null) {
                        txt_pkg_appname = "-";
                    }
                    if (txt_pkg_packagename == null) {
                        txt_pkg_packagename = "-";
                    }
                    if (txt_pkg_version == null) {
                        txt_pkg_version = "-";
                    }
                    if (txt_pkg_installtime == null) {
                        txt_pkg_installtime = "-";
                    }
                    if (txt_pkg_updatetime == null) {
                        txt_pkg_updatetime = "-";
                    }

                    if (txt_pkg_targets == null) {
                        txt_pkg_targets = "-";
                    }

                    if (txt_pkg_sourcedir == null) {
                        txt_pkg_sourcedir = "-";
                    }
                    if (txt_pkg_permissions == null) {
                        txt_pkg_permissions = new String[]{"-"};
                    }

                    // These static fields carry the selected app to AppApkInfoActivity, so they
                    // must be set before BackScreen starts it.
                    JVRHelper.app_name = txt_pkg_appname.trim();
                    JVRHelper.app_package = txt_pkg_packagename.trim();
                    JVRHelper.app_version = txt_pkg_version.trim();
                    JVRHelper.install_time = txt_pkg_installtime.trim();
                    JVRHelper.last_update_time = txt_pkg_updatetime.trim();
                    JVRHelper.check_update = txt_pkg_update_available.trim();
                    JVRHelper.target_sdk_version = txt_pkg_targets.trim();
                    JVRHelper.app_path = txt_pkg_sourcedir.trim();
                    JVRHelper.require_permissions = txt_pkg_permissions;
                    JVRHelper.icon_byte = byteArray;
                    JVRHelper.icon_bitmap = txt_pkg_icon;

                    // is_back is false for a tap, so BackScreen opens the detail screen and keeps
                    // this one open.
                    BackScreen();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        rel_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Refresh button stays hidden until RefreshAdapter shows it again on the new
                // scan's first hit.
                rel_refresh.setVisibility(View.GONE);
                sqlite_update_apps.deleteAllAppsData();
                // A second scan starts again from the first package, with no apps found or listed yet;
                // the check still pending from the first one is dropped, so only one scan goes on.
                update_subscriptions.clear();
                app_counter = 0;
                update_app_list.clear();
                app_list.setAdapter(null);
                CheckUpdateList();
            }
        });

        // Ads load after the rest of the screen is set up, whatever branch onCreate took.
        showAdMobNativeSmall(UpdateCheckerActivity.this, (LinearLayout) findViewById(R.id.ll_adview));
        initAdmobInterstitial(UpdateCheckerActivity.this);
        loadAdmobInterstitial();
    }


    /**
     * Starts the check for the next package and also finishes the scan. With 3 packages: the first
     * call starts index 0 (counter 1); its result starts index 1 (counter 2), whose result starts
     * index 2 (counter 3, equal to the size). The end branch then runs while package 2 is still
     * being checked, and it runs again when that result arrives, now with the final hit count.
     */
    public void CheckUpdateList() {

        if (app_counter < all_applist_size) {

            // The shared package fields are set before the task starts because doInBackground
            // reads them rather than taking parameters.
            package_info = all_app_list.get(app_counter);

            String app_name = package_info.applicationInfo.packageName;

            packag_name = app_name;

            PackageInfo pinfo = null;

            try {

                pinfo = getPackageManager().getPackageInfo(app_name, 0);

            } catch (Exception e) {

                e.printStackTrace();

            }

            // pinfo is null when the package was removed after the list was read.
            version_name = pinfo != null ? pinfo.versionName : null;

            // The Rx subscription made inside the task is kept only in update_subscriptions.
            // Cancelling the task does not stop that check, and its result still reaches showResult.
            if (update_check_task != null) {
                update_check_task.cancel(true);
                Log.e("Task :: ", "Task killed/cancel...");
            }

            // execute runs onPreExecute on this thread before returning, so it sees app_counter
            // before the increment below: 0 for the scan's first package only.
            update_check_task = new UpdateCheckTask();
            update_check_task.execute();

            app_counter++;
        }

        Log.e("App Counter ::", String.valueOf(app_counter));

        // Every step that has at least one hit rebuilds the whole list, so the list grows while
        // the scan runs.
        if (update_app_list.size() > 0) {
            RefreshAdapter();
            txt_nodata.setVisibility(View.GONE);
        }

        // Reached when the last package's check starts and again when its result arrives; on the
        // second pass txt_nodata reflects the full scan.
        if (app_counter == all_applist_size) {

            Log.e("Available Apps :: ", String.valueOf(update_app_list.size()));

            // update_check_task is the last package's own task here, so it is left to run.
            dismissProgressBar();
            dismissUpdateProgressBar();

            if (update_app_list.size() == 0) {
                txt_nodata.setVisibility(View.VISIBLE);
            } else {
                txt_nodata.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Only starts the Rx check: doInBackground returns once the subscription is made, and the
     * answer comes later on the main thread through showResult.
     */
    private class UpdateCheckTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress appears only at the start of a scan: a Refresh reopens the dialog built
            // earlier, and the first scan builds it.
            if (app_counter == 0) {
                if (custom_progress_dialog != null) {
                    custom_progress_dialog.show();
                } else {
                    showUpdateProgressBar();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Reads the shared package fields, which CheckUpdateList set just before starting
                // this task.
                checkIsUpdateAvailable(packag_name, package_info);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * The check runs on the io scheduler and its answer arrives on the main thread, so showResult
     * can touch views and start the next check there. A failure goes to the same method with the
     * error's message, which is not "true", so the app counts as having no update and the scan
     * carries on.
     */
    private void checkIsUpdateAvailable(final String pkg_name, final PackageInfo PackInfo) {

        update_subscriptions.add(rxMagneto.isUpgradeAvailable(pkg_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showResult("Update Available", result.toString(), PackInfo),
                        throwable -> showResult("Error", throwable.getMessage(), PackInfo)));
    }

    /**
     * Records one package's result, then moves the scan on by calling CheckUpdateList. Any text
     * other than "true", a failed check's null message too, is treated as no update. An exception
     * anywhere in the try skips the CheckUpdateList call below, and the scan stops there.
     */
    void showResult(String title, String result, PackageInfo PackInfo) {

        try {

            // equalsIgnoreCase returns false for null, so a missing answer counts as no update.
            if ("true".equalsIgnoreCase(result)) {
                is_update_available = true;
            } else {
                is_update_available = false;
            }

            if (is_update_available) {
                Log.e("Update", "Update Available...");
                Log.e("Update App", PackInfo.packageName);

                // Added before the row is saved, so the next CheckUpdateList call's RefreshAdapter
                // already lists this app.
                update_app_list.add(PackInfo);

                String txt_pkg_appname = package_manager.getApplicationLabel(PackInfo.applicationInfo).toString();
                String txt_pkg_packagename = PackInfo.packageName;
                String txt_pkg_version = PackInfo.versionName;
                String txt_pkg_installtime = JVRClass.setDateFormat(PackInfo.firstInstallTime);
                String txt_pkg_updatetime = JVRClass.setDateFormat(PackInfo.lastUpdateTime);
                String txt_pkg_update_available = "Check Update ";
                String txt_pkg_targets = Integer.toString(PackInfo.applicationInfo.targetSdkVersion);
                String txt_pkg_sourcedir = PackInfo.applicationInfo.sourceDir.trim();
                // Filled because the list was read with GET_PERMISSIONS; null when the app
                // requests none, which becomes the single entry "-".
                String[] txt_pkg_permissions = PackInfo.requestedPermissions;
                Drawable icon = package_manager.getApplicationIcon(PackInfo.applicationInfo);
                Bitmap txt_pkg_icon = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;

                if (txt_pkg_icon == null) {
                    // Stands in for an icon that yields no bitmap (an adaptive or vector one), so
                    // the PNG encoding below always has input.
                    txt_pkg_icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_commen);
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                txt_pkg_icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                if (txt_pkg_appname == null) {
                    txt_pkg_appname = "-";
                }
                if (txt_pkg_packagename == null) {
                    txt_pkg_packagename = "-";
                }
                if (txt_pkg_version == null) {
                    txt_pkg_version = "-";
                }
                if (txt_pkg_installtime == null) {
                    txt_pkg_installtime = "-";
                }
                if (txt_pkg_updatetime == null) {
                    txt_pkg_updatetime = "-";
                }

                if (txt_pkg_targets == null) {
                    txt_pkg_targets = "-";
                }

                if (txt_pkg_sourcedir == null) {
                    txt_pkg_sourcedir = "-";
                }

                if (txt_pkg_permissions == null) {
                    txt_pkg_permissions = new String[]{"-"};
                }

                // This saved row is what onCreate's saved-list branch shows on later opens.
                sqlite_update_apps.InsertAppsData(txt_pkg_appname, txt_pkg_packagename, txt_pkg_version, txt_pkg_installtime, txt_pkg_updatetime, txt_pkg_update_available, txt_pkg_targets, txt_pkg_sourcedir, txt_pkg_permissions, byteArray);
                CheckUpdateList();
            } else {
                Log.e("Update", "App is up-to-date...");
                CheckUpdateList();
            }

            // app_counter has just moved past the check this call started, so progress runs one
            // package ahead until the end. With 50 packages, the first result gives 2*100/50 = 4 %
            // and "2/50", and the last gives 100 % and "50/50". Integer division rounds down, so 3
            // of 7 shows 42 %.
            int app_progress = (app_counter * 100) / all_applist_size;

            Log.e("Finish Count :: ", String.valueOf(app_counter));
            Log.e("Progress % :: ", String.valueOf(app_progress) + " %");

            // The progress views exist only after MyProgressDialog has built the dialog.
            if (progress_txt_percentage != null) {
                progress_txt_percentage.setText(String.valueOf(app_progress) + " %");
            }
            if (progress_txt_progress_count != null) {
                progress_txt_progress_count.setText(String.valueOf(app_counter) + "/" + all_applist_size);
            }

            if (liner_progress != null) {
                liner_progress.setProgress(app_progress);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every row from update_app_list, reading each label and icon again from the package
     * manager. row_id is 0 because these rows do not come from the table. The list gets a new
     * adapter and the Refresh button is shown. CheckUpdateList calls this only when there is at
     * least one hit.
     */
    private void RefreshAdapter() {

        if (update_app_list.size() > 0) {

            array_update_requires.clear();

            for (int count = 0; count < update_app_list.size(); count++) {

                PackageInfo PackInfo = update_app_list.get(count);

                String txt_pkg_appname = package_manager.getApplicationLabel(PackInfo.applicationInfo).toString();
                String txt_pkg_packagename = PackInfo.packageName;
                String txt_pkg_version = PackInfo.versionName;
                String txt_pkg_installtime = JVRClass.setDateFormat(PackInfo.firstInstallTime);
                String txt_pkg_updatetime = JVRClass.setDateFormat(PackInfo.lastUpdateTime);
                String txt_pkg_update_available = "Check Update ";
                String txt_pkg_targets = Integer.toString(PackInfo.applicationInfo.targetSdkVersion);
                String txt_pkg_sourcedir = PackInfo.applicationInfo.sourceDir.trim();
                String[] txt_pkg_permissions = PackInfo.requestedPermissions;
                Drawable icon = package_manager.getApplicationIcon(PackInfo.applicationInfo);
                Bitmap txt_pkg_icon = icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;

                if (txt_pkg_icon == null) {
                    txt_pkg_icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_commen);
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                txt_pkg_icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                if (txt_pkg_appname == null) {
                    txt_pkg_appname = "-";
                }
                if (txt_pkg_packagename == null) {
                    txt_pkg_packagename = "-";
                }
                if (txt_pkg_version == null) {
                    txt_pkg_version = "-";
                }
                if (txt_pkg_installtime == null) {
                    txt_pkg_installtime = "-";
                }
                if (txt_pkg_updatetime == null) {
                    txt_pkg_updatetime = "-";
                }

                if (txt_pkg_targets == null) {
                    txt_pkg_targets = "-";
                }

                if (txt_pkg_sourcedir == null) {
                    txt_pkg_sourcedir = "-";
                }

                if (txt_pkg_permissions == null) {
                    txt_pkg_permissions = new String[]{"-"};
                }

                update_require_data = new UpdateRequireAppsClass();
                update_require_data.row_id = 0;
                update_require_data.app_name = txt_pkg_appname.trim();
                update_require_data.app_package = txt_pkg_packagename.trim();
                update_require_data.app_version = txt_pkg_version.trim();
                update_require_data.install_time = txt_pkg_installtime.trim();
                update_require_data.last_update_time = txt_pkg_updatetime.trim();
                update_require_data.check_update = txt_pkg_update_available.trim();
                update_require_data.target_sdk_version = txt_pkg_targets.trim();
                update_require_data.app_path = txt_pkg_sourcedir.trim();
                update_require_data.require_permissions = txt_pkg_permissions;
                update_require_data.icon_byte = byteArray;
                // The row's bitmap is decoded from the PNG bytes, the same way as a row loaded
                // from the table.
                update_require_data.icon_bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                array_update_requires.add(update_require_data);

            }

        }

        // A new adapter replaces the old one each time instead of updating it.
        update_adapter = new UpdateRequireAppsAdapter(UpdateCheckerActivity.this, R.layout.apklist_item, array_update_requires);
        update_adapter.notifyDataSetChanged();
        app_list.setAdapter(update_adapter);
        rel_refresh.setVisibility(View.VISIBLE);

    }


    /**
     * Shows the small indicator that stands in for the hidden progress dialog.
     */
    public void showProgressBar() {
        if (av_loadingview != null) {
            av_loadingview.setVisibility(View.VISIBLE);
            av_loadingview.smoothToShow();
        }
    }

    /**
     * Hides the indicator; CheckUpdateList also calls this at the scan's end, so no handle is left
     * behind.
     */
    public void dismissProgressBar() {
        if (av_loadingview != null) {
            av_loadingview.setVisibility(View.GONE);
            av_loadingview.smoothToHide();
        }
    }

    public void showUpdateProgressBar() {
        MyProgressDialog();
    }

    /**
     * Closes the dialog but keeps it, so a later scan or an indicator tap can show it again.
     */
    public void dismissUpdateProgressBar() {
        if (custom_progress_dialog != null) {
            custom_progress_dialog.dismiss();
        }
    }


    /**
     * Builds and shows the progress dialog and binds the views that showResult updates. It cannot
     * be cancelled, so the back key does not close it, and only its Hide button does.
     */
    public void MyProgressDialog() {
        custom_progress_dialog = new Dialog(UpdateCheckerActivity.this, R.style.TransparentBackground);
        custom_progress_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom_progress_dialog.setContentView(R.layout.dialog_progress);
        custom_progress_dialog.setCancelable(false);

        progress_btn_ad_hide = (Button) custom_progress_dialog.findViewById(R.id.dialog_progress_btn_hide);
        progress_txt_header = (TextView) custom_progress_dialog.findViewById(R.id.dialog_progress_txt_header);
        progress_txt_message = (TextView) custom_progress_dialog.findViewById(R.id.dialog_progress_txt_message);
        progress_txt_percentage = (TextView) custom_progress_dialog.findViewById(R.id.dialog_progress_txt_percentage);
        progress_txt_progress_count = (TextView) custom_progress_dialog.findViewById(R.id.dialog_progress_txt_count);
        liner_progress = (ProgressBar) custom_progress_dialog.findViewById(R.id.dialog_progress_linear);

        progress_btn_ad_hide.setTypeface(font_type);
        progress_txt_header.setTypeface(font_type);
        progress_txt_message.setTypeface(font_type);

        progress_header = "Checking for App Update";
        progress_message = "Processing Please Wait....";

        progress_txt_header.setText(progress_header);
        progress_txt_message.setText(progress_message);

        progress_btn_ad_hide.setText("Hide");

        // Hide closes the dialog and toggles the indicator, which is normally gone at that point
        // and so becomes visible as the way back to the dialog.
        progress_btn_ad_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (av_loadingview.getVisibility() == View.GONE) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
                custom_progress_dialog.dismiss();
            }
        });

        custom_progress_dialog.show();
    }


    @Override
    protected void onDestroy() {
        // The scan ends with the screen, so no answer drives it on a closed screen.
        update_subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes this screen first; BackScreen then handles the case
        // where the screen was opened from a notification.
        super.onBackPressed();

        is_back = true;
        BackScreen();

    }

    /**
     * With is_back set, closes this screen and, when it was opened from a notification, finishes
     * any running HomeActivity and starts a new one so the user lands on Home; the notification
     * flag is cleared in both cases. Without is_back, as after an item tap, it opens the detail
     * screen and tries to show an interstitial.
     */
    private void BackScreen() {
        if (is_back) {
            is_back = false;
            if (!JVRHelper.is_come_from_notification) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            } else {
                // HomeActivity.home_activity is a static reference and may be null when no Home
                // screen exists.
                if (HomeActivity.home_activity != null) HomeActivity.home_activity.finish();
                startActivity(new Intent(UpdateCheckerActivity.this, HomeActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            JVRHelper.is_come_from_notification = false;
        } else {
            // Opened on top of this screen, which stays open behind it.
            startActivity(new Intent(UpdateCheckerActivity.this, AppApkInfoActivity.class));
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            showAdmobIntrestitial();
        }
    }

    /**
     * Loads a native express ad and puts it into the given container only after it has loaded, so
     * a failed load leaves the container unchanged.
     */
    private void showAdMobNativeSmall(Context context, LinearLayout linearLayout) {

        final NativeExpressAdView adView = new NativeExpressAdView(context);
        // Full width and 100 dp high.
        AdSize adSize = new AdSize(AdSize.FULL_WIDTH, 100);
        adView.setAdSize(adSize);
        adView.setAdUnitId(context.getResources().getString(R.string.admob_native_small));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Any existing children are removed so the loaded ad replaces whatever the
                // container held.
                if (linearLayout != null) {
                    linearLayout.removeAllViews();
                }
                linearLayout.addView(adView);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    // Interstitial Ads
    private void initAdmobInterstitial(Context context) {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A new ad is requested after each close, so the next tap on an app can show one.
                loadAdmobInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the interstitial only if one has finished loading; otherwise it does nothing and
     * requests no new ad.
     */
    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

}
