/*
 * Fetches promoted-app lists from the server with Volley and turns their JSON into AppList
 * objects. SelectAllApps builds the URL from the given path and Globals, and saves the raw
 * response in preferences under "splash_json" or "exit_json". It sets the privacy and account
 * links in Globals and then hands the parsed list, or null on failure, to the context, which must
 * implement AppListListener. SetAppListPropertiesFromJSONArray is also used on its own to parse
 * JSON that was saved earlier.
 */
package tools.soft.softwareupdate.splashexit.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tools.soft.softwareupdate.splashexit.global.Globals;
import tools.soft.softwareupdate.splashexit.modal.AppList;

public class AppListJSONParser {

    AppListListener objAppListListener;

    /**
     * Each element needs "application_name", "application_link" and "icon_link". Any missing key
     * or non-object element makes the whole result null rather than a partial list. For example,
     * with three entries where the second lacks "icon_link", the result is null. An empty array
     * gives an empty list.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray data) {
        ArrayList<AppList> lstAppMasters = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {

                AppList objAppList = new AppList();

                objAppList.setAppName(data.getJSONObject(i).getString("application_name"));
                objAppList.setAppUrl(data.getJSONObject(i).getString("application_link"));
                objAppList.setAppImage(data.getJSONObject(i).getString("icon_link"));
                lstAppMasters.add(objAppList);
            }

        } catch (Exception ex) {
            lstAppMasters = null;
        }
        return lstAppMasters;
    }

    /**
     * The url is strURL + methodName + "/" + APP_ID. Each call creates its own queue. Each failure
     * the code catches, whether in setup, in the network or in parsing, ends in
     * OnAppListReceived(null, isExit), so the caller can tell the answer was missing.
     */
    public void SelectAllApps(final Context context, final String methodName, final boolean isExit) {
        RequestQueue queue = null;
        try {
            queue = Volley.newRequestQueue(context);
            String url = Globals.strURL + methodName + "/" + Globals.APP_ID ;

            // Make the Request
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                Log.e("reponse v splash", response.toString());

                                // The raw response is saved before the links and list are read, so
                                // the cache is written even if a key below is missing.
                                if (response != null) {
                                    if (isExit) {
                                        Globals.setPrefString(context, "exit_json", response.toString());
                                    } else {
                                        Globals.setPrefString(context, "splash_json", response.toString());
                                    }

                                    // getString throws when either link is missing; the catch then
                                    // reports null, although the response is already saved.
                                    Globals.privacyPolicy = response.getString("privacy_link");
                                    Globals.accountLink = response.getString("ac_link");

                                    JSONArray jsonArray = response.getJSONArray("data");

                                    if (jsonArray != null) {
                                        // Casting the context makes AppListListener a precondition
                                        // for callers; a context without it fails here.
                                        objAppListListener = (AppListListener) context;
                                        objAppListListener.OnAppListReceived(SetAppListPropertiesFromJSONArray(jsonArray), isExit);
                                    }
                                } else {
                                    objAppListListener = (AppListListener) context;
                                    objAppListListener.OnAppListReceived(null, isExit);
                                }

                            } catch (Exception e) {


                                e.printStackTrace();
                                objAppListListener = (AppListListener) context;
                                objAppListListener.OnAppListReceived(null, isExit);
                            }


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    objAppListListener = (AppListListener) context;
                    objAppListListener.OnAppListReceived(null, isExit);
                }
            });

            // The queue serves this one request: its threads stop once the request is answered.
            final RequestQueue request_queue = queue;
            queue.addRequestFinishedListener(request -> request_queue.stop());
// Add the request to the RequestQueue.
            queue.add(jsonObjectRequest);

        } catch (Exception ex) {
            ex.printStackTrace();
            objAppListListener = (AppListListener) context;
            objAppListListener.OnAppListReceived(null, isExit);
        }

    }


    // Interface to get result list
    public interface AppListListener {
        /**
         * lstAppLists is null when the request or parsing failed, and isExit is the same flag that
         * was passed to SelectAllApps.
         */
        void OnAppListReceived(ArrayList<AppList> lstAppLists, boolean isExit);
    }
}
