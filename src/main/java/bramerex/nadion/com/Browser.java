/*
 * Shows one web page whose address comes from the starting intent's "intent_extra_url" extra, with
 * JavaScript enabled. The plain WebViewClient makes followed links load inside this WebView rather
 * than in another app. Back steps through the page history before it leaves the screen.
 */
package bramerex.nadion.com;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser: shows the address in "intent_extra_url", and follows its links in place.
 */
public class Browser extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("intent_extra_url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
