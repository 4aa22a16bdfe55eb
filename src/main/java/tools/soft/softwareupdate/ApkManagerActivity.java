/*
 * A menu screen with three buttons, each opening a different app-management screen and then trying
 * to show an AdColony interstitial. onCreate sets up AdColony, wires the buttons and loads two
 * AdMob native ads into layouts at the top and bottom of the screen. The `ad` field is the only
 * state shared between these parts: the interstitial listener fills it, onResume requests a new
 * one when it is missing or expired, and the click handlers show it. initadcolony must run before
 * onResume, because the request there uses `listener` and `ad_options`, which it creates.
 */
package tools.soft.softwareupdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import tools.soft.softwareupdate.appbackuprestore.model.AppBackupActivity;
import tools.soft.softwareupdate.appbackuprestore.model.BackupAppsListActivity;

public class ApkManagerActivity extends Activity {

    TextView img_uninstall_app;
    TextView img_appbackup;
    TextView img_backuplist;
    Animation push_animation;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;
    /**
     * The latest interstitial delivered by AdColony. It stays null until the first request is
     * filled, and only onRequestFilled assigns it.
     */
    private AdColonyInterstitial ad;
    private final String ATAG="AdColony";
    /**
     * Built in initadcolony and reused for every interstitial request, including the replacement
     * made when an ad expires.
     */
    private AdColonyAdOptions ad_options;
    private AdColonyInterstitialListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // To hide title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flag also hides the status bar. Both window changes come before
        // setContentView, which Android requires for requestWindowFeature.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_apk_manager);

        //Init AD Colony
        initadcolony();

        img_uninstall_app = (TextView) this.findViewById(R.id.img_uninstall_app);
        img_appbackup = (TextView) this.findViewById(R.id.img_appbackup);
        img_backuplist = (TextView) this.findViewById(R.id.img_backuplist);

        // One Animation instance is shared by all three buttons.
        push_animation = AnimationUtils.loadAnimation(this, R.anim.buttonpush);

        img_uninstall_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // The next screen is launched first and the interstitial is shown afterwards. If
                // no usable ad has arrived yet, only the navigation happens.
                InstallAppScreen();
                showadcolony();
            }
        });

        img_appbackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                AppBackupScreen();
                showadcolony();
            }
        });

        img_backuplist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                BackupListScreen();
                showadcolony();
            }
        });

        //Show AD View Top
        final LinearLayout viewadtop = (LinearLayout) this.findViewById(R.id.ll_adviewtop);
        showAdMobNativeSmall(this,viewadtop);

        //Show AD View Bottom
        final LinearLayout viewadbottom = (LinearLayout) this.findViewById(R.id.ll_adviewbottom);
        showAdMobNativeSmall(this,viewadbottom);
    }

    //install app screen intent
    private void InstallAppScreen() {
        // These static fields are set before the launch so they already hold these values when
        // InstallAppAdsActivity starts.
        JVRHelper.is_come_from_home = false;
        HomeActivity.click=3;
        Intent intent = new Intent(this, InstallAppAdsActivity.class);
        startActivity(intent);
    }


    //app backup screen intent
    private void AppBackupScreen() {
        Intent intent = new Intent(this, AppBackupActivity.class);
        startActivity(intent);
    }

    //backup list screen intent
    private void BackupListScreen() {

        Intent intent = new Intent(this, BackupAppsListActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    private void showAdMobNativeSmall(final Context mContext, final LinearLayout viewLinearLayout) {
        final NativeExpressAdView adView = new NativeExpressAdView(mContext);
        // Full screen width by 100 dp high.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 100));

        adView.setAdUnitId(mContext.getResources().getString(R.string.admob_native_small));

        // The ad view is attached only once an ad has loaded, so a failed load leaves the layout
        // as it is. removeAllViews clears whatever the layout held before.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (viewLinearLayout != null) {
                    viewLinearLayout.removeAllViews();
                }
                viewLinearLayout.addView(adView);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void initadcolony()
    {
        AdColonyAppOptions app_options = new AdColonyAppOptions().setUserID("unique_user_id");
        // Configuration has to happen before any requestInterstitial call; the same ZONE_ID string
        // is used for every request in this activity.
        AdColony.configure(this,app_options,getResources().getString(R.string.APP_ID),getResources().getString(R.string.ZONE_ID));
        AdColonyUserMetadata metadata=new AdColonyUserMetadata().setUserAge(26).setUserEducation("bachelors_degree").setUserGender("male");
        ad_options=new AdColonyAdOptions().setUserMetadata(metadata);
        listener=new AdColonyInterstitialListener()
        {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Stores the delivered ad so showadcolony can display it on the next button click.
                ad = adColonyInterstitial;
                Log.d(ATAG,"onRequestFilled");

            }
            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {

                Log.d(ATAG,"onRequestNotFilled");
            }

            @Override
            public void onOpened(AdColonyInterstitial adColonyInterstitial) {

                Log.d(ATAG,"onOpened");
            }

            @Override
            public void onExpiring(AdColonyInterstitial adColonyInterstitial) {
                // Request new ad
                AdColony.requestInterstitial(getResources().getString(R.string.ZONE_ID),this,ad_options);
                Log.d(ATAG,"onExpiring");
            }
        };
    }

    public void showadcolony()
    {
        // The ad may not have been delivered yet
        if (ad != null && !ad.isExpired()) {
            ad.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, but a new request is made only when there is no
        // usable ad, so a valid loaded ad is not replaced. For example, coming back from a
        // launched screen with `ad` still valid makes no request.
        if (ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(getResources().getString(R.string.ZONE_ID), listener, ad_options);
        }
    }


}
