package bramerex.nadion.com.player_hls;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Handles page loads in the video web page. After each page finishes, a script looks for a video
 * element and reports what it finds through the HTML_LOADED bridge.
 */
public class VideoWebViewClient extends WebViewClient {

    @Override
    public final void onPageFinished(WebView view, String url) {

        // The url is placed inside a single-quoted JavaScript string, so quotes and backslashes are escaped
        String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'");

        // The script checks every 500 ms and sends the first video element's src. If the page has
        // no video after 41 checks (about 20.5 s), it sends false with the page url.
        view.loadUrl("javascript: var buc=0;var istim=setInterval(function(){buc++;if(document.getElementsByTagName('video').length>0){clearInterval(istim);window.HTML_LOADED.processHTML(true, document.getElementsByTagName('video')[0].src);} else if (buc > 40){clearInterval(istim);window.HTML_LOADED.processHTML(false, '" + safeUrl + "');}},500);");

    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

        super.onReceivedError(view, request, error);

        // An error of the page itself is reported as a failed lookup, so the fragment shows its
        // error message. A script or picture of the page that fails leaves the lookup going.
        if (request.isForMainFrame()) {
            view.loadUrl("javascript: window.HTML_LOADED.processHTML(false, 'error');");
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the page from navigating elsewhere, so the script only ever runs on
        // the page the fragment loaded.
        return true;
    }

}
