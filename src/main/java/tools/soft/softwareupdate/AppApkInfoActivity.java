/*
 * Shows the details of one app, taken from static fields of JVRHelper, and offers to open it, view
 * it in the store or uninstall it. onCreate makes the screen fullscreen, binds the views and
 * applies the font, then calls setValues. setValues fills in the labels, wires the three actions
 * and starts an update check on a background thread. The check's answer recolours the update label
 * through showResult, and onDestroy cancels the check. A confirmed uninstall returns to
 * HomeActivity.
 */
package tools.soft.softwareupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressLint("NewApi")
public class AppApkInfoActivity extends Activity {
	ImageView img_icon;
	TextView txt_app_name,txt_app_version,txt_app_permission,txt_target_version,txt_app_path;
	TextView txt_app_open,txt_app_update,txt_app_uninstall;
	
	RelativeLayout rel_open_app,rel_update_app,rel_uninstall_app;
	/**
	 * Shared instance, initialized with this activity in onCreate before setValues asks it for an
	 * update check.
	 */
	RxMagneto rxMagneto;
	/**
	 * Held so onDestroy can cancel the check; it stays null if setValues never ran.
	 */
	Subscription update_subscription;
	/**
	 * Written only by showResult, from the check's answer.
	 */
	boolean is_update_available=false;
	Typeface font_type;
	FoldingCell folding_cell;
	
	/**
	 * Ties the uninstall request to its answer in onActivityResult.
	 */
	int UNINSTALL_REQUEST_CODE = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_apkinfo);

		font_type=Typeface.createFromAsset(getAssets(),
				JVRHelper.roboto_font_path);
		rxMagneto=RxMagneto.getInstance();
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
		
		// Each tap switches the cell between folded and unfolded.
		folding_cell=(FoldingCell)findViewById(R.id.folding_cell);
		
		folding_cell.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	folding_cell.toggle(false);
		    }
		});
		// Runs last because it writes into the views bound above.
		setValues();
	}

	@SuppressLint("NewApi")
	private void setValues() {
		// Each JVRHelper string is trimmed, so it must be non-null before this screen opens.
		final String appName = JVRHelper.app_name.trim();
		final String appPackage = JVRHelper.app_package.trim();
		final String appVersionName = JVRHelper.app_version.trim();
		final String target_sdk_version = JVRHelper.target_sdk_version.trim();
		final String app_path = JVRHelper.app_path.trim();
		// Permissions may be null; the check below shows "-" in that case.
		final String[] required_permissions = JVRHelper.require_permissions;
		 Bitmap icon_bitmap=JVRHelper.icon_bitmap;
		
		txt_app_name.setText(appName);
		img_icon.setImageBitmap(icon_bitmap);
		
		txt_app_version.setText("Version:"+appVersionName);
		txt_target_version.setText("Target Sdk Version: "+target_sdk_version);
		txt_app_path.setText("Path: "+app_path);
		
		rel_open_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				try {
					 // A package with no launcher entry gives a null launch intent; the failure is
					 // caught and printed, and the screen stays.
					 startActivity(getPackageManager().getLaunchIntentForPackage(appPackage));

					} catch (Exception e) {
					  e.printStackTrace();
					}
			}
		});
		rel_update_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
	                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
	            } catch (ActivityNotFoundException anfe) {
	            	 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
	              }
			}
		});
		rel_uninstall_app.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
				intent.setData(Uri.parse("package:" + appPackage)); // package name of the app
				// EXTRA_RETURN_RESULT makes the system send the outcome back to onActivityResult
				// under UNINSTALL_REQUEST_CODE.
				intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
				startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
			}
		});
		if(required_permissions!=null){
			txt_app_permission.setText(getPermissions(required_permissions));
		}else{
			txt_app_permission.setText("-");
		}
		checkIsUpdateAvailable(appPackage);
	}
	private String getPermissions(String[] required_permissions) {

		// Appends each entry followed by ",\n", so {"A","B"} gives "A,\nB,\n" and an empty array
		// gives "".
		String permission="";
		for (String s : required_permissions)
		{
			 permission = permission + s + ",\n";
		}
		return permission;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (requestCode == UNINSTALL_REQUEST_CODE) {
	        // Only a confirmed uninstall leaves the screen, since the app it shows is gone; a
	        // cancel or a failure is just logged.
	        if (resultCode == RESULT_OK) {
	        	Log.e("TAG", "onActivityResult: user accepted the (un)install");
	    		startActivity(new Intent(AppApkInfoActivity.this,HomeActivity.class));
	        	finish();
	        	
	        } else if (resultCode == RESULT_CANCELED) {
	            Log.e("TAG", "onActivityResult: user canceled the (un)install");
	        } else if (resultCode == RESULT_FIRST_USER) {
	            Log.e("TAG", "onActivityResult: failed to (un)install");
	        }
	    }
	}
	
	private void checkIsUpdateAvailable(String appPackage) {
		
		// The check runs on an io thread and its answer is delivered on the main thread, because
		// showResult changes views.
		update_subscription=rxMagneto.isUpgradeAvailable(appPackage)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean upgradeAvailable) {
						// The Boolean is sent as "true" or "false" and compared as text in
						// showResult.
						showResult("Update Available",upgradeAvailable.toString());
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// A failed check (offline, say) claims nothing: the label keeps "Check
						// Update".
						throwable.printStackTrace();
					
					}
				});
	}
	void showResult(String title, String message){
		try{
			// Anything other than "true" (any case) counts as up to date: the label turns green
			// and is disabled, whereas an available update leaves it red and enabled.
			if(message.equalsIgnoreCase("true")){
				is_update_available=true;
			}else{
				is_update_available=false;
			}
		if(is_update_available){
			txt_app_update.setText("Check Update");
			txt_app_update.setTextColor(getResources().getColor(R.color.material_red));
			txt_app_update.setEnabled(true);
		}else{
			txt_app_update.setText("App is Up to Date...");
			txt_app_update.setTextColor(getResources().getColor(R.color.material_green));
			txt_app_update.setEnabled(false);
			Log.e("Update","App is up-to-date...");	
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The check ends with the screen, so its answer touches no view of a closed screen.
		if(update_subscription!=null){ update_subscription.unsubscribe(); }
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// The slide animation is set right after finish so that it applies to this screen's exit.
		finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
}
