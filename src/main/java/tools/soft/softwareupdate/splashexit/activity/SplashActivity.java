/*
 * Shows a splash screen with a three-column grid of promoted apps, a privacy link and a start
 * button, and preloads an interstitial ad. Network state drives the list. Online, setNetworkdetail
 * asks AppListJSONParser for the splash and exit lists, and the answers come back through
 * OnAppListReceived into Globals and the grid. Offline, showMoreApps rebuilds the splash list from
 * the JSON the parser saved in preferences. Start opens HomeActivity for a result and shows the ad
 * if one is ready, and a RESULT_OK from that screen closes this one.
 */
package tools.soft.softwareupdate.splashexit.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.soft.softwareupdate.HomeActivity;
import tools.soft.softwareupdate.R;
import tools.soft.softwareupdate.splashexit.adapter.AppListAdapter;
import tools.soft.softwareupdate.splashexit.global.Globals;
import tools.soft.softwareupdate.splashexit.global.SendAppToken;
import tools.soft.softwareupdate.splashexit.modal.AppList;
import tools.soft.softwareupdate.splashexit.parser.AppListJSONParser;
import tools.soft.softwareupdate.splashexit.receiver.NetworkChangeReceiver;

public class SplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener, View.OnClickListener {

    private RecyclerView rvApplist;
    /**
     * Three columns, vertical; it is attached to rvApplist only when the first adapter is created
     * in setRecyclerView.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Null until the first list arrives; from then on the same adapter is kept and refilled.
     */
    private AppListAdapter objAppListAdapter;
    private LinearLayout llPrivacyPolicy;
    private AppListJSONParser objAppListJSONParser;
    private InterstitialAd mInterstitialAd;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private LinearLayout llStart;
    /**
     * Created and titled in bindView; this class never shows or dismisses it.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The parser must exist before any list request, since setNetworkdetail and showMoreApps
        // both use it.
        objAppListJSONParser = new AppListJSONParser();
        // The ad must be created before it is loaded: loadAdmobInterstitial does nothing while
        // mInterstitialAd is null.
        initAdmobInterstitial(this);
        loadAdmobInterstitial();
        bindView();
        // Created after bindView but before any list can arrive, because setRecyclerView hands it
        // to the RecyclerView on first use.
        gridLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        checkRunTimePermission();

    }

    private void checkRunTimePermission() {
        // Below API 23 the permission is granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteExternalPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is the one onRequestPermissionsResult matches.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // A denial sends the same request again, so the prompt keeps coming back until the
        // permission is granted, or until the user chooses not to be asked again. An interrupted
        // request brings no results and asks nothing.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                }

            }
        }
    }

    /**
     * Looks up the views and wires both clickable rows to this activity's onClick. It also starts
     * the two shimmer animations, which keep running because nothing in this class stops them.
     */
    private void bindView() {
        rvApplist = (RecyclerView) findViewById(R.id.rvAppList);
        llPrivacyPolicy = (LinearLayout) findViewById(R.id.llPrivacyPolicy);
        llPrivacyPolicy.setOnClickListener(this);
        llStart = (LinearLayout) findViewById(R.id.llStart);
        llStart.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");


        ShimmerFrameLayout container =
                (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        container.startShimmerAnimation();

        ShimmerFrameLayout container1 =
                (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container1);
        container1.startShimmerAnimation();
    }

    /**
     * Shows the grid for the given list. The first call creates the adapter and attaches the
     * layout manager, and later calls only swap the adapter's contents, so the grid's scroll state
     * and layout survive a refresh.
     */
    private void setRecyclerView(ArrayList<AppList> appLists) {
        rvApplist.setVisibility(View.VISIBLE);
        if (objAppListAdapter == null) {
            objAppListAdapter = new AppListAdapter(SplashActivity.this, appLists);
            rvApplist.setLayoutManager(gridLayoutManager);
            rvApplist.setAdapter(objAppListAdapter);
        } else {
            objAppListAdapter.resetAppList(appLists);
        }
    }

    /**
     * Online, it sends the token if needed, requests the splash list, and shows any splash list
     * already in Globals at once. If that list is empty, it sends a second splash request. It asks
     * for the exit list only while Globals holds none. Offline, it falls back to the cached JSON
     * through showMoreApps.
     */
    public void setNetworkdetail() {
        if (Globals.CheckNet(SplashActivity.this)) {
            requestToken();
            requestAppList(false);
            if (Globals.splashAppList.size() > 0) {
                setRecyclerView(Globals.splashAppList);
            } else {
                requestAppList(false);
            }
            if (Globals.exitAppList.size() <= 0) {
                requestAppList(true);
            }
        } else {
            showMoreApps();
        }
    }

    /**
     * Sends the token only while the "token" preference is false; this class reads that flag but
     * never sets it.
     */
    private void requestToken() {

        if (!Globals.getPrefBoolean(SplashActivity.this, "token")) {
            SendAppToken sendAppToken = new SendAppToken(this);
            sendAppToken.execute(new String[]{"DEMO"});
        }
    }

    /**
     * The path picks the endpoint, and isExit is passed along so that the parser hands it back in
     * OnAppListReceived, which uses it to choose the Globals list to fill.
     */
    private void requestAppList(boolean isExit) {
        if (isExit) {
            objAppListJSONParser.SelectAllApps(this, "app_link/tools_exit/", isExit);
        } else {
            objAppListJSONParser.SelectAllApps(this, "app_link/tools_splash/", isExit);
        }

    }

    /**
     * A fresh receiver is registered on every resume and unregistered in onPause, so the pair
     * stays balanced and no network changes are heard while the screen is paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    /**
     * Left empty, so the back key does nothing on this screen; the user can only leave through
     * Start.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // 1010 is the request code onClick uses for HomeActivity, so a successful return from
            // it finishes the splash as well.
            if (requestCode == 1010) {
                finish();
            }
        }

    }


    /**
     * Null answers become empty lists, so after any callback the chosen Globals list is non-null.
     * Only a splash result redraws the grid; an exit result is stored for use elsewhere.
     */
    @Override
    public void OnAppListReceived(ArrayList<AppList> appMasters, boolean isExit) {
        if (isExit) {
            if (appMasters != null) {
                Globals.exitAppList = appMasters;
            } else {
                Globals.exitAppList = new ArrayList<AppList>();
            }
        } else {
            if (appMasters != null) {
                Globals.splashAppList = appMasters;
            } else {
                Globals.splashAppList = new ArrayList<AppList>();
            }

            setRecyclerView(Globals.splashAppList);

        }
    }

    /**
     * Rebuilds the splash list offline from the response the parser stored under "splash_json". A
     * missing or empty preference changes nothing.
     */
    private void showMoreApps() {
        String strResponse = Globals.getPrefString(SplashActivity.this, "splash_json");
        if (!TextUtils.isEmpty(strResponse)) {

            try {
                JSONObject json = new JSONObject(strResponse);
                // optString yields an empty string for a missing key, so the empty check keeps the
                // earlier link rather than wiping it.
                if (json.optString("ac_link") != null && !TextUtils.isEmpty(json.optString("ac_link"))) {
                    Globals.accountLink = json.optString("ac_link");
                }
                if (json.optString("privacy_link") != null && !TextUtils.isEmpty(json.optString("privacy_link"))) {
                    Globals.privacyPolicy = json.optString("privacy_link");
                }
                // getJSONArray throws if "data" is missing; the catch below then leaves the list
                // and the grid as they were.
                JSONArray jArray = json.getJSONArray("data");
                if (jArray.length() != 0) {
                    Globals.splashAppList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jArray);
                    setRecyclerView(Globals.splashAppList);
                } else {
                    Globals.splashAppList = new ArrayList<AppList>();
                    setRecyclerView(Globals.splashAppList);
                }


            } catch (JSONException e) {

                e.printStackTrace();
            }

        }


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llPrivacyPolicy) {
            startActivity(new Intent(SplashActivity.this, WebActivity.class));
        } else if (view.getId() == R.id.llStart) {
            // The ad is shown after HomeActivity has been started, so it appears over the new
            // screen. Without a loaded ad, navigation simply goes ahead.
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            startActivityForResult(intent, 1010);
            showAdmobIntrestitial();
        }
    }

    /**
     * Every listener method except onAdClosed only calls super. onAdClosed starts loading the next
     * ad, so a later Start press can show one again.
     */
    private void initAdmobInterstitial(final Context mContext) {
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.admob_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            /**
             * Called when an ad failed to load.
             */
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            /**
             * Called when an ad is displayed.
             */
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            /**
             * Called when an ad is clicked.
             */
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            /**
             * Called when the user is about to return to the application after clicking on an ad.
             */
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            /**
             * Called when an ad impression is recorded.
             */
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            /**
             * Called when the ad is closed; loads the next one.
             */
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobInterstitial();
            }
        });
    }

    /**
     * Called once from onCreate and again after each closed ad.
     */
    private void loadAdmobInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * isLoaded guards against showing an ad that is still loading or failed to load; in that case
     * nothing happens.
     */
    private void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
