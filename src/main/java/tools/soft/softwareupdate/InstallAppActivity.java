/*
 * Shows a list of installed packages in one of three modes chosen by HomeActivity.click: 1 keeps
 * non-system packages, 2 keeps system packages and 3 keeps every package. Each kept package
 * becomes an AllAppsClass record and its PackageInfo is added to arry_package_info, which backs
 * the ListView through ApkAdapter. Tapping a row in mode 3 opens the system uninstall screen, and
 * a successful result restarts this activity so the list is read again. In the other modes the
 * tapped PackageInfo goes into JVRHelper.selected_package_info before InstalledApkInfoActivity
 * starts.
 */
package tools.soft.softwareupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tools.soft.softwareupdate.classes.AllAppsClass;
import tools.soft.softwareupdate.classes.InstalledAppsClass;
import tools.soft.softwareupdate.classes.SystemAppsClass;

public class InstallAppActivity extends Activity {
	private String app_name;
	String packname;
	private String appPackage;
	private String versionName;
	private String installTime;
	private String lastUpdateTime;
	private Drawable appIconDrawable;
	ListView apkList;
	PackageManager packageManager;
	List<PackageInfo> packageList;
	TextView title;
	/**
	 * Static reference to the most recent instance, set in setview, so other classes can reach or
	 * finish this screen.
	 */
	public static Activity activity_install=null;
	/**
	 * Request code passed to startActivityForResult and checked in onActivityResult to recognise
	 * the uninstaller's reply.
	 */
	int UNINSTALL_REQUEST_CODE =1;
	Typeface font_type;
	ApkAdapter adaptar;
	AllAppsClass all_apps_data;
	ArrayList<Object> array_all_apps=new ArrayList<Object>();
	InstalledAppsClass installed_apps_data;
	ArrayList<Object> array_installed_apps=new ArrayList<Object>();
	SystemAppsClass system_apps_data;
	ArrayList<Object> array_system_apps=new ArrayList<Object>();
	/**
	 * Row positions in the ListView map directly onto this list, because the adapter is given this
	 * same list; onItemClick indexes it by position.
	 */
	List<PackageInfo> arry_package_info=new ArrayList<PackageInfo>();	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView runs in setview, otherwise
		// Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		setview();
	}
	
	private void setview(){

		setContentView(R.layout.activity_installapp);
		activity_install=this;
		font_type = Typeface.createFromAsset(
				getAssets(), JVRHelper.app_font_path);
		title=(TextView)findViewById(R.id.title);
		title.setTypeface(font_type);
		packageManager = getPackageManager();
		// Every installed package is returned here, with its requested permissions filled in; the
		// click checks below decide which ones are kept.
		packageList=packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		// Only click values 1, 2 and 3 fill the lists; any other value leaves both empty and the
		// ListView shows no rows.
		if(HomeActivity.click==1){
			title.setText("Install App");
			for(PackageInfo packageInfo: packageList){
				if(isSystemPackage(packageInfo)){
				}else{
					// These locals shadow the fields of the same names, so in mode 1 the fields
					// stay unchanged.
					String	app_name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
					String		appPackage = packageInfo.packageName;
					String	versionName = packageInfo.versionName;
					String installTime =JVRClass.setDateFormat(packageInfo.firstInstallTime);
					String lastUpdateTime = JVRClass.setDateFormat(packageInfo.lastUpdateTime);
					Drawable appIconDrawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);
					
					all_apps_data=new AllAppsClass();
					all_apps_data.app_name=app_name.trim();
					all_apps_data.app_package=appPackage.trim();
					// versionName can be null for a package, in which case "-" is stored instead
					// of calling trim.
					all_apps_data.app_version=versionName==null ? "-" : versionName.trim();
					all_apps_data.install_time=installTime.trim();
					all_apps_data.last_update_time=lastUpdateTime.trim();
					all_apps_data.icon_drawable=appIconDrawable;
					all_apps_data.packageInfo=packageInfo;
					array_all_apps.add(all_apps_data);
					arry_package_info.add(packageInfo);
				}
			}
		}
		// Mode 2 keeps only packages whose FLAG_SYSTEM bit is set and writes through the fields
		// rather than locals.
		if(HomeActivity.click==2){
			title.setText("System App");
			for(PackageInfo packageInfo: packageList){
				if(isSystemPackage(packageInfo)){
					app_name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
					appPackage = packageInfo.packageName;
					versionName = packageInfo.versionName;
					installTime =JVRClass.setDateFormat(packageInfo.firstInstallTime);
					lastUpdateTime = JVRClass.setDateFormat(packageInfo.lastUpdateTime);
					appIconDrawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);
					
					all_apps_data=new AllAppsClass();
					all_apps_data.app_name=app_name.trim();
					all_apps_data.app_package=appPackage.trim();
					all_apps_data.app_version=versionName==null ? "-" : versionName.trim();
					all_apps_data.install_time=installTime.trim();
					all_apps_data.last_update_time=lastUpdateTime.trim();
					all_apps_data.icon_drawable=appIconDrawable;
					all_apps_data.packageInfo=packageInfo;
					array_all_apps.add(all_apps_data);
					arry_package_info.add(packageInfo);
				}
			}
		}
		
		// Mode 3 applies no filter, so both system and user packages are listed.
		if(HomeActivity.click==3){
			title.setText("App List");
			for(PackageInfo packageInfo: packageList){
				
					app_name = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
					appPackage = packageInfo.packageName;
					versionName = packageInfo.versionName;
					installTime =JVRClass.setDateFormat(packageInfo.firstInstallTime);
					lastUpdateTime = JVRClass.setDateFormat(packageInfo.lastUpdateTime);
					appIconDrawable = packageManager.getApplicationIcon(packageInfo.applicationInfo);
					
					all_apps_data=new AllAppsClass();
					all_apps_data.app_name=app_name.trim();
					all_apps_data.app_package=appPackage.trim();
					all_apps_data.app_version=versionName==null ? "-" : versionName.trim();
					all_apps_data.install_time=installTime.trim();
					all_apps_data.last_update_time=lastUpdateTime.trim();
					all_apps_data.icon_drawable=appIconDrawable;
					all_apps_data.packageInfo=packageInfo;
					array_all_apps.add(all_apps_data);
					arry_package_info.add(packageInfo);
				}
		}
		
		apkList = (ListView) findViewById(R.id.applist);
		adaptar=new ApkAdapter(this, arry_package_info, packageManager);
		apkList.setAdapter(adaptar);
		apkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In mode 3 a tap asks the system to uninstall the package; EXTRA_RETURN_RESULT
				// makes the uninstaller send a result code back to onActivityResult.
				if(HomeActivity.click==3){
					String packageName = arry_package_info.get(position).applicationInfo.packageName;
						Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
						intent.setData(Uri.parse("package:" + packageName));
						intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

						startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
				}else{
					// parent.getItemAtPosition comes from the adapter and is cast to PackageInfo,
					// then kept in a static field before the detail screen starts.
					JVRHelper.selected_package_info= (PackageInfo) parent.getItemAtPosition(position);
					ApkInfoScreen();
				}
			}
		
		});

	}
	private void ApkInfoScreen() {
		Intent next = new Intent(this, InstalledApkInfoActivity.class);
		startActivity(next);
		// Called right after startActivity so the slide animation applies to this transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UNINSTALL_REQUEST_CODE) {
			// Finishing after starting the new instance keeps the stale list out of the back
			// stack.
			if (resultCode == RESULT_OK) {
				Log.e("TAG", "onActivityResult: user accepted the (un)install");
				// The list is read again without the removed package.
				startActivity(new Intent(this, InstallAppActivity.class));
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				Log.e("TAG", "onActivityResult: user canceled the (un)install");
			} else if (resultCode == RESULT_FIRST_USER) {
				Log.e("TAG", "onActivityResult: failed to (un)install");
			}
		}
	}
	// To check if a package is System package or not
	private boolean isSystemPackage(PackageInfo pkgInfo) {
		// Bit test on the application flags; any non-zero result from the AND means the package is
		// marked as a system package.
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	@Override
	 	public void onBackPressed() {
				super.onBackPressed();
				if (JVRHelper.is_come_from_home == true) {
					BackScreen();
				} else {
					BackScreen();
				}
			}
			private void BackScreen() {
				finish();
				// Called after finish so the slide animation is used when this screen closes.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}

}
