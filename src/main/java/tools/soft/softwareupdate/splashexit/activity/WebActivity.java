package tools.soft.softwareupdate.splashexit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tools.soft.softwareupdate.R;
import tools.soft.softwareupdate.splashexit.global.Globals;

/**
 * Shows the privacy policy page from Globals.privacyPolicy.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webview = (WebView) findViewById(R.id.webview);
        // Links open inside this screen rather than in a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(Globals.privacyPolicy);
    }
}
