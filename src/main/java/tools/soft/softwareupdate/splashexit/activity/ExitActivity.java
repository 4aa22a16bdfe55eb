/*
 * Shows an exit screen with a three-column grid of apps that AppListJSONParser loads, a Yes and a
 * No button, and a rate-us link to the Play Store. setNetworkdetail fetches the list when
 * Globals.CheckNet reports a connection, and otherwise rebuilds it from the saved "exit_json"
 * preference. Either way the list is stored in Globals.exitAppList and passed to setRecyclerView,
 * which builds the adapter once and reuses it after that. A NetworkChangeReceiver is registered in
 * onResume and removed in onPause. The back key is ignored, so the screen closes only through Yes
 * or No, and both set a result for the caller.
 */
package tools.soft.softwareupdate.splashexit.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.soft.softwareupdate.R;
import tools.soft.softwareupdate.splashexit.adapter.AppListAdapter;
import tools.soft.softwareupdate.splashexit.global.Globals;
import tools.soft.softwareupdate.splashexit.modal.AppList;
import tools.soft.softwareupdate.splashexit.parser.AppListJSONParser;
import tools.soft.softwareupdate.splashexit.receiver.NetworkChangeReceiver;

public class ExitActivity extends AppCompatActivity implements AppListJSONParser.AppListListener,
        View.OnClickListener
{

    ProgressDialog progressDialog = null;
    private RecyclerView rvApplist;
    private AppListAdapter objAppListAdapter;
    private AppListJSONParser objAppListJSONParser;
    private TextView txtYes, txtNo;
    private LinearLayout llRateUs;
    private GridLayoutManager gridLayoutManager;
    private NetworkChangeReceiver mNetworkBroadcastReceiver;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        // Created before any load, because requestAppList and showMoreApps both use it.
        objAppListJSONParser = new AppListJSONParser();
        bindView();

        // setRecyclerView attaches this grid only when it first builds the adapter.
        gridLayoutManager = new GridLayoutManager(ExitActivity.this, 3, LinearLayoutManager.VERTICAL, false);
    }


    private void bindView()
    {
        rvApplist = (RecyclerView) findViewById(R.id.rvAppList);
        txtYes = (TextView) findViewById(R.id.txtYes);
        txtYes.setOnClickListener(this);
        txtNo = (TextView) findViewById(R.id.txtNo);
        txtNo.setOnClickListener(this);
        llRateUs = (LinearLayout) findViewById(R.id.llRateUs);
        llRateUs.setOnClickListener(this);
        ShimmerFrameLayout container = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        container.startShimmerAnimation();
    }


    /**
     * Set recycler view adapter
     */
    private void setRecyclerView(final ArrayList<AppList> lstAppLists)
    {
        rvApplist.setVisibility(View.VISIBLE);
        // The first call creates the adapter and attaches the grid. Later calls give the new list
        // to the same adapter through resetAppList.
        if (objAppListAdapter == null)
        {
            objAppListAdapter = new AppListAdapter(ExitActivity.this, lstAppLists);
            rvApplist.setLayoutManager(gridLayoutManager);
            rvApplist.setAdapter(objAppListAdapter);
        }
        else
            objAppListAdapter.resetAppList(lstAppLists);
    }

    /**
     * Load the app list from the network, or from the saved response when offline
     */
    public void setNetworkdetail()
    {
        // When online, a request always goes out, and its reply comes back through
        // OnAppListReceived. A list already in Globals.exitAppList is shown at once in the
        // meantime.
        if (Globals.CheckNet(this))
        {
            requestAppList(true);
            if (Globals.exitAppList.size() > 0)
                setRecyclerView(Globals.exitAppList);
            else
                requestAppList(true);
        }
        else
        {
            showMoreApps();
        }
    }

    /*
    * Get applist
    * */
    private void requestAppList(boolean isExit)
    {
        // The isExit flag picks the endpoint path and is passed on, so OnAppListReceived can tell
        // exit replies from splash replies.
        if (isExit)
            objAppListJSONParser.SelectAllApps(ExitActivity.this, "app_link/tools_exit/", isExit);
        else
            objAppListJSONParser.SelectAllApps(ExitActivity.this, "app_link/tools_splash/", isExit);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A new receiver is made on each resume because onPause unregisters the old one. Keeping
        // the two calls paired stops a second registration.
        mNetworkBroadcastReceiver = new NetworkChangeReceiver(this);
        registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(mNetworkBroadcastReceiver);
    }

    /**
     * The empty body means the back key does nothing.
     */
    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> _lst, boolean isExit)
    {
        // Replies for the splash list are ignored here. A null list becomes an empty one, so the
        // adapter always gets a non-null list.
        if (isExit)
        {
            if (_lst != null)
                Globals.exitAppList = _lst;
            else
                Globals.exitAppList = new ArrayList<>();
            setRecyclerView(Globals.exitAppList);
        }
    }


    private void showMoreApps()
    {
        // If no response is saved, or it is empty, nothing is changed.
        String strResponse = Globals.getPrefString(ExitActivity.this, "exit_json");

        if (!TextUtils.isEmpty(strResponse))
        {
            try
            {
                JSONObject json = new JSONObject(strResponse);
                // optString returns "" for a missing key, so the global links change only when the
                // saved JSON holds a non-empty value.
                if (json.optString("ac_link") != null && !TextUtils.isEmpty(json.optString("ac_link")))
                    Globals.accountLink = json.optString("ac_link");
                if (json.optString("privacy_link") != null && !TextUtils.isEmpty(json.optString("privacy_link")))
                    Globals.privacyPolicy = json.optString("privacy_link");

                // A missing "data" key throws JSONException. It is caught below, so the global
                // list and the grid stay as they were.
                JSONArray jArray = json.getJSONArray("data");
                // An empty array clears the list and the grid instead of parsing nothing.
                if (jArray.length() != 0)
                {
                    Globals.exitAppList = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jArray);
                    setRecyclerView(Globals.exitAppList);
                }
                else
                {
                    Globals.exitAppList = new ArrayList<>();
                    setRecyclerView(Globals.exitAppList);
                }


            } catch (JSONException e)
            {

                e.printStackTrace();
            }

        }
    }


    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.txtYes)
        {
            Intent i = new Intent();
            // Both buttons return RESULT_OK, so the caller tells them apart by the isExit extra,
            // not by the result code.
            i.putExtra("isExit", true);
            setResult(RESULT_OK, i);
            finish();
        }
        else if (view.getId() == R.id.txtNo)
        {
            setResult(RESULT_OK);
            finish();

        }
        else if (view.getId() == R.id.llRateUs)
        {
            gotoStore();
        }
    }

    /**
     * Open this app's page in the Play Store
     */
    public void gotoStore()
    {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }


}
