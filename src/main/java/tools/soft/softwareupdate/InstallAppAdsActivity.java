/*
 * Replaces the parent screen's list layout with its own after the parent has built array_all_apps,
 * keeping the title text, and shows those apps in a RecyclerView. Each keystroke in the search box
 * passes the whole current text to the adapter's filter. An interstitial ad starts loading when
 * the screen is created and appears only when showAdmobIntrestitial is called.
 */
package tools.soft.softwareupdate;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import tools.soft.softwareupdate.adapter.APKAdsAdapter;

/**
 * The app list of InstallAppActivity, which builds array_all_apps for HomeActivity.click, shown
 * as a RecyclerView with a search box that filters the rows by name.
 */
public class InstallAppAdsActivity extends InstallAppActivity {

    APKAdsAdapter ads_adapter;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header is read before setContentView because the new layout brings a fresh title
        // view; the text is then copied across and given the font.
        CharSequence header = title.getText();
        setContentView(R.layout.activity_installapp_ads);
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(font_type);
        title.setText(header);

        RecyclerView app_recycler = (RecyclerView) findViewById(R.id.app_recycler);
        app_recycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the list built in super.onCreate, so the parent must fill it before
        // returning.
        ads_adapter = new APKAdsAdapter(this, array_all_apps);
        app_recycler.setAdapter(ads_adapter);

        ((EditText) findViewById(R.id.search_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on each change with the full current text, not just the typed
                // part; clearing the box passes an empty filter.
                ads_adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter));
        // Loading is asynchronous, and isLoaded stays false until it finishes.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows nothing while no ad has loaded.
     */
    public void showAdmobIntrestitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
