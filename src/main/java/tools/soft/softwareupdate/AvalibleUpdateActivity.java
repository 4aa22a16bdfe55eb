/*
 * Walks the installed packages one at a time, asks the store about each through UpdateChecker and
 * lists those that have an update. The static cursor JVRHelper.counter indexes main_pakage_list.
 * onCreate resets it to 0, and onResume reads the package list and starts the walk only while the
 * cursor is 0. Each UpdateChecker callback calls CheckUpdateList again, which advances the cursor,
 * so the checks run strictly one after another. Each step also starts a ProgressTask that turns
 * the cursor into a percentage for a dialog built on the first step.
 */
package tools.soft.softwareupdate;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.UpdateCheckerResult;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class AvalibleUpdateActivity extends AppCompatActivity  implements UpdateCheckerResult {
	/**
	 * Packages found to have an update, in walk order; RefreshAdapter appends to it.
	 */
	ArrayList<PackageInfo> final_pakage_list = new ArrayList<PackageInfo>();
	ApkAdapter adaptar;
	ListView apkList;
	PackageManager packageManager;
	TextView notext;
	/**
	 * The package under check; RefreshAdapter adds exactly this one, so only CheckUpdateList
	 * changes it, right before it starts a check.
	 */
	PackageInfo packInfo;
	/**
	 * Number of installed packages, fixed in onResume; the walk ends when the cursor reaches it.
	 */
	int size;
	String packagname;
	String versionname;
	ProgressTask progress_task;
	ProgressDialog mProgressDialog;
	/**
	 * Set in onBackPressed and read by BackScreen to choose between leaving and opening the
	 * installed-apps screen.
	 */
	boolean is_back = false;
	private TextView title;
	List<PackageInfo> main_pakage_list = new ArrayList<PackageInfo>();
	AVLoadingIndicatorView av_loadingview;

	@Override
	protected void onResume() {
		// A walk already handed out packages: a return to the screen lets it go on, with no second one.
		if (JVRHelper.counter > 0) {
			super.onResume();
			return;
		}

		packageManager = getPackageManager();
		// GET_PERMISSIONS makes each entry carry its requested permissions.
		main_pakage_list = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		apkList = (ListView) findViewById(R.id.applist);
		notext = (TextView) findViewById(R.id.notext);

		av_loadingview = (AVLoadingIndicatorView) findViewById(R.id.av_loading);

		av_loadingview.setVisibility(View.GONE);

		// Switches the small loading view and brings back the dialog that the first ProgressTask
		// built.
		av_loadingview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (av_loadingview.getVisibility() == View.GONE) {
					showProgressBar();
				} else {
					dismissProgressBar();
				}
				mProgressDialog.show();
			}
		});
		size = main_pakage_list.size();
		title = (TextView) findViewById(R.id.title);
		title.setText("List Of update");
		title.setTypeface(Typeface.createFromAsset(getAssets(), JVRHelper.app_font_path));
		CheckUpdateList();

		super.onResume();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installapp);
		// Resets the cursor so the first ProgressTask sees 0 and builds the progress dialog.
		JVRHelper.counter = 0;
	}

	public void CheckUpdateList() {

		// execute() runs onPreExecute right away on this thread, before the increment below.
		// doInBackground runs later and normally sees the incremented value.
		// A closed screen hands out no more packages; the callbacks still to come end there.
		if (JVRHelper.counter < size && !isFinishing()) {
			progress_task = new ProgressTask();
			progress_task.execute();
			// Read after execute but before the increment, so on the first call onPreExecute sees
			// 0 and builds the dialog, packInfo becomes entry 0 and the cursor becomes 1.
			packInfo = main_pakage_list.get(JVRHelper.counter);
			packagname = packInfo.applicationInfo.packageName;
			PackageManager pm = getPackageManager();
			JVRHelper.counter++;
			PackageInfo info = null;
			try {
				info = pm.getPackageInfo(packagname, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// info is null when the package was removed after the list was read.
			versionname = info != null ? info.versionName : null;

			// The checker answers through one of this class's UpdateCheckerResult methods, and
			// each of them calls CheckUpdateList again, which moves the walk to the next package.
			UpdateChecker checker = new UpdateChecker(this, this);
			UpdateChecker.setSuccessfulChecksRequired(2);
			checker.start();
		}
		Log.e("Available Update ::", String.valueOf(JVRHelper.counter));
		// Once all packages are handed out, the empty-list text appears if nothing was found. The
		// cursor stays at size, so the callbacks still to come end the walk instead of restarting it.
		if (JVRHelper.counter == size) {
			if (final_pakage_list.size() == 0) {
				notext.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Both found-update variants add the current package to the list before moving on.
	 */
	@Override
	public void foundUpdateAndShowIt(String versionDonwloadable) {
		foundUpdateAndShowIt("Update Available", versionDonwloadable);
	}

	@Override
	public void foundUpdateAndDontShowIt(String versionDonwloadable) {
		foundUpdateAndDontShowIt("Update Available", versionDonwloadable);
	}

	@Override
	public void returnUpToDate(String versionDonwloadable) {
		returnUpToDate("Up to Date", versionDonwloadable);
	}

	/**
	 * Multiple APKs, errors and unpublished apps leave the package out of the list and move on.
	 */
	@Override
	public void returnMultipleApksPublished() {
		CheckUpdateList();
	}

	@Override
	public void returnNetworkError() {
		CheckUpdateList();
	}

	public void foundUpdateAndDontShowIt(String title, String message) {
		RefreshAdapter();
		CheckUpdateList();
	}

	public void foundUpdateAndShowIt(String title, String message) {
		RefreshAdapter();
		CheckUpdateList();
	}

	private void RefreshAdapter() {
		final_pakage_list.add(packInfo);
		// A new adapter over the whole list is set each time; for example, the third update found
		// gives an adapter with three rows.
		adaptar = new ApkAdapter(AvalibleUpdateActivity.this, final_pakage_list, packageManager);
		adaptar.notifyDataSetChanged();
		apkList.setAdapter(adaptar);
		apkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only records the chosen package in JVRHelper for other screens.
				JVRHelper.selected_package_info = (PackageInfo) parent.getItemAtPosition(position);
			}
		});

	}

	@Override
	public void returnAppUnpublished() {
		CheckUpdateList();
	}

	@Override
	public void returnStoreError() {
		CheckUpdateList();
	}

	public void returnUpToDate(String title, String message) {
		CheckUpdateList();
	}

	@Override
	public void onBackPressed() {
		is_back = true;
		if (progress_task != null) {
			// Canceling the task stops further progress updates, and the isFinishing guard in
			// CheckUpdateList ends the pending callbacks.
			progress_task.cancel(true);
		}
		finish();
	}

	private void BackScreen() {
		if (is_back) {
			is_back = false;
			// When the screen was opened from a notification, the old home screen is closed and a
			// fresh one is started, so back leads home.
			if (JVRHelper.is_come_from_notification) {
				if (HomeActivity.home_activity != null) {
					HomeActivity.home_activity.finish();
				}
				startActivity(new Intent(AvalibleUpdateActivity.this, HomeActivity.class));
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
			JVRHelper.is_come_from_notification = false;
		} else {
			startActivity(new Intent(AvalibleUpdateActivity.this, InstalledApkInfoActivity.class));
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	public void showProgressBar() {
		// The view is bound only in onResume, so both helpers ignore calls made before then.
		if (av_loadingview != null) {
			av_loadingview.setVisibility(View.VISIBLE);
			av_loadingview.smoothToShow();
		}
	}

	public void dismissProgressBar() {
		if (av_loadingview != null) {
			av_loadingview.setVisibility(View.GONE);
			av_loadingview.smoothToHide();
		}
	}

	/**
	 * Computes and publishes the progress percentage for the current step.
	 */
	private class ProgressTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// True only on the first step, because onPreExecute runs before CheckUpdateList
			// increments the cursor.
			if (JVRHelper.counter == 0) {
				mProgressDialog = new ProgressDialog(AvalibleUpdateActivity.this);
				mProgressDialog.setTitle("Checking for App Update");
				mProgressDialog.setMessage("Processing Please Wait....");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Hide",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (av_loadingview.getVisibility() == View.GONE) {
									showProgressBar();
								} else {
									dismissProgressBar();
								}
								dialog.dismiss();
							}
						});
				mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				// Integer percentage of packages handed out; for example, a cursor of 3 with a
				// size of 200 gives 300 / 200 = 1. A task starts only while the cursor is below
				// size, so size is at least 1 here.
				int loading_per = JVRHelper.counter * 100 / size;
				publishProgress(loading_per);

			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);

			// On the last step the dialog closes, and the empty-list text shows if no update was
			// found.
			if (JVRHelper.counter == size) {
				// Every package is handed out, so the bar reads full, even where an earlier step's
				// update arrives after the last package was handed out.
				mProgressDialog.setProgress(100);
				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				if (final_pakage_list.size() == 0) {
					notext.setVisibility(View.VISIBLE);

				}

			}
		}

	}
}
