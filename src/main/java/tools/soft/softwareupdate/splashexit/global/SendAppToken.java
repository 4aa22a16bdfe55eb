/*
 * Posts the app id and a token as a URL-encoded form to the app_token path of Globals.strURL on a
 * background thread. Back on the main thread, it records success in preferences.
 */
package tools.soft.softwareupdate.splashexit.global;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the app token with APP_ID to the list server. Once the server accepts it, the "token"
 * preference is set, so the splash screen sends it only once.
 */
public class SendAppToken extends AsyncTask<String, Void, Boolean> {

    /**
     * The application context is kept so the task does not hold on to a screen that may close
     * before the task ends.
     */
    private final Context context;

    public SendAppToken(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... tokens) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Globals.strURL + "app_token").openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // For example, token abc gives app_id=softwareupdate&token=abc. Only the first token
            // is sent; with none, the index fails inside the try and the task returns false.
            String body = "app_id=" + URLEncoder.encode(Globals.APP_ID, "UTF-8")
                    + "&token=" + URLEncoder.encode(tokens[0], "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // Only HTTP 200 counts as accepted; any other code, or any exception, gives false and
            // leaves the preference unset.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.e("SendAppToken", "Error: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean accepted) {
        if (accepted) {
            Globals.setPrefBoolean(context, "token", true);
        }
    }
}
