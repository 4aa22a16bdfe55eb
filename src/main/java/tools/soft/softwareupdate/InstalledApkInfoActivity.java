/*
 * Shows the details of one installed package and lets the user open it, open its store page or
 * uninstall it, while a background check reports whether an update exists. The package comes from
 * the shared JVRHelper.selected_package_info. onCreate binds the views and fonts and then calls
 * setValues, which fills the labels, wires the three action rows and starts
 * checkIsUpdateAvailable. showResult turns the check's answer into the update label on the main
 * thread. onActivityResult handles the uninstall outcome, and onDestroy cancels a check still
 * running.
 */
package tools.soft.softwareupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aritraroy.rxmagneto.RxMagneto;
import com.ramotion.foldingcell.FoldingCell;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("NewApi")
public class InstalledApkInfoActivity extends Activity {
    /**
     * The package shown on this screen, read by setValues and captured by its click handlers.
     */
    PackageInfo package_info;
    ImageView img_icon;
    TextView txt_app_name,txt_app_version,txt_app_permission,txt_target_version,
            txt_app_path,txt_app_open,txt_app_update,txt_app_uninstall;
    Typeface font_type;
    FoldingCell folding_cell;
    RelativeLayout rel_open_app,rel_update_app,rel_uninstall_app;
    RxMagneto rxMagneto;
    /**
     * Handle on the running update check, kept so onDestroy can cancel it.
     */
    Subscription update_subscription;
    /**
     * Tags the uninstall request so onActivityResult can recognise its answer.
     */
    int UNINSTALL_REQUEST_CODE=1;
    /**
     * Rewritten by showResult from each check answer.
     */
    boolean is_update_available=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_apkinfo);
        try {
            // Only replaced when another screen has stored a selection; otherwise package_info
            // keeps its current value.
            if (JVRHelper.selected_package_info!=null) { package_info=JVRHelper.selected_package_info;}
            font_type=Typeface.createFromAsset(getAssets(), JVRHelper.roboto_font_path);
            rxMagneto= RxMagneto.getInstance();
            // Must be initialised before checkIsUpdateAvailable uses rxMagneto, which setValues
            // does at the end of this block.
            rxMagneto.initialize(this);
            rel_open_app=(RelativeLayout)findViewById(R.id.open_rel);
            rel_update_app=(RelativeLayout)findViewById(R.id.update_rel);
            rel_uninstall_app=(RelativeLayout)findViewById(R.id.uninstall_rel);
            img_icon=(ImageView)findViewById(R.id.icon_iv);
            txt_app_name=(TextView)findViewById(R.id.appname_tv);
            txt_app_version=(TextView)findViewById(R.id.version_tv);
            txt_app_permission=(TextView)findViewById(R.id.permition_tv);
            txt_target_version=(TextView)findViewById(R.id.targetsdk_tv);
            txt_app_path=(TextView)findViewById(R.id.path_tv);
            txt_app_open=(TextView)findViewById(R.id.open_tv);
            txt_app_update=(TextView)findViewById(R.id.update_tv);
            txt_app_uninstall=(TextView)findViewById(R.id.uninstall_tv);
            txt_app_name.setTypeface(font_type);
            txt_app_version.setTypeface(font_type);
            txt_app_permission.setTypeface(font_type);
            txt_target_version.setTypeface(font_type);
            txt_app_path.setTypeface(font_type);
            txt_app_open.setTypeface(font_type);
            txt_app_update.setTypeface(font_type);
            txt_app_uninstall.setTypeface(font_type);
            folding_cell=(FoldingCell)findViewById(R.id.folding_cell);
            // Any tap on the cell toggles it between folded and unfolded.
            folding_cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {folding_cell.toggle(false);}
            });
            // Runs last because it needs every view found above; an exception inside it lands in
            // the catch below, so the screen may stay partly filled.
            setValues();
        }catch ( Exception e) { e.printStackTrace(); }
    }

    @SuppressLint("NewApi")
    private void setValues() {
        txt_app_name.setText(getPackageManager().getApplicationLabel(package_info.applicationInfo).toString());
        Drawable icon = getPackageManager().getApplicationIcon(package_info.applicationInfo);
        // Final so the anonymous click handlers below can capture it.
        final String package_name=package_info.packageName;
        img_icon.setImageDrawable(icon);
        txt_app_version.setText("Version:"+package_info.versionName);
        txt_target_version.setText("Target Sdk Version: "+Integer.toString(package_info.applicationInfo.targetSdkVersion));
        txt_app_path.setText("Path: "+package_info.applicationInfo.sourceDir);
        rel_open_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A package with no launch activity gives a null intent; whatever
                    // startActivity then throws is printed, and the tap does nothing.
                    startActivity(getPackageManager().getLaunchIntentForPackage(package_name));
                }
                catch ( Exception e) { e.printStackTrace(); }
            }
        });
        rel_update_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market scheme is handled by an installed store app; if none exists,
                    // ActivityNotFoundException switches to the web page below.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" +package_name )));
                } catch (ActivityNotFoundException anfe) {
                    // No store app installed: fall back to the web page
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + package_name )));
                }
            }
        });
        rel_uninstall_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + package_name));
                // Asks the uninstaller to report its outcome, which arrives in onActivityResult
                // under UNINSTALL_REQUEST_CODE.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
            }
        });
        // A package with no requested permissions can have a null array here, shown as "-".
        if (package_info.requestedPermissions!=null) { txt_app_permission.setText(getPermissions(package_info.requestedPermissions)); }
        else{ txt_app_permission.setText("-"); }
        checkIsUpdateAvailable(package_info.packageName);
    }

    private String getPermissions(String[] requestedPermissions) {
        String permission = "";
        // Each name is followed by ",\n", so ["A","B"] becomes "A,\nB,\n" with a trailing
        // separator, and an empty array gives "".
        for (String item : requestedPermissions) { permission = permission + item + ",\n"; }
        return permission;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UNINSTALL_REQUEST_CODE) {
            // On success the package is gone, so this screen opens HomeActivity and closes itself;
            // a cancel or a failure is only logged and the screen stays.
            if (resultCode == RESULT_OK) {
                Log.e("TAG", "onActivityResult: user accepted the (un)install");
                startActivity(new Intent(InstalledApkInfoActivity.this,HomeActivity.class));
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("TAG", "onActivityResult: user canceled the (un)install");
            } else if (resultCode == RESULT_FIRST_USER) {
                Log.e("TAG", "onActivityResult: failed to (un)install");
            }
        }
    }

    /**
     * The check runs on the io scheduler and results arrive on the main thread, where showResult
     * touches views. A failed check (offline, say) claims nothing: the label keeps "Check Update".
     */
    private void checkIsUpdateAvailable(String package_name) {
        // Each answer is turned into a string with toString and passed to showResult.
        update_subscription = rxMagneto.isUpgradeAvailable(package_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> showResult("Update Available", result.toString()),
                        error -> error.printStackTrace());
    }


    /**
     * title is not read. Only a case-insensitive "true" marks an update; any other string shows
     * the up-to-date state.
     */
    void showResult(String title, String result) {
        try {

            // For example "TRUE" or "true" mark an update, while "false" or "yes" do not.
            if(result.equalsIgnoreCase("true"))
            { is_update_available=true; }
            else{ is_update_available=false; }

            if(is_update_available)
            {
                txt_app_update.setText("Update Available");
                txt_app_update.setTextColor(getResources().getColor(R.color.material_red));
                // The label is enabled only while an update is reported, and disabled again when
                // the app is up to date.
                txt_app_update.setEnabled(true);
            }
            else
            {
                txt_app_update.setText("App is Up to Date...");
                txt_app_update.setTextColor(getResources().getColor(R.color.material_green));
                txt_app_update.setEnabled(false);
                Log.e("Update","App is up-to-date...");
            }

        }
        catch ( Exception e) { e.printStackTrace(); }
    }

    @Override
    protected void onDestroy() {
        // The check ends with the screen, so its answer touches no view of a closed screen.
        if (update_subscription != null) { update_subscription.unsubscribe(); }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the slide animation applies to leaving this screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
