/*
 * A WebView client that logs page loads and passes page-start, page-finish, resource-request and
 * URL-override callbacks to whichever listeners have been set through the setters. The URL of the
 * last page that started loading is kept so that each later resource request can be reported
 * together with its page. Links stay inside the WebView only for http, https and scheme-less URLs.
 * Any other scheme is reported as handled.
 */
package io.presage.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.log4j.Logger;

public class AdWebViewClient extends WebViewClient {

    private static Logger log = Logger.getLogger(AdWebViewClient.class);

    public interface ResourceRequestListener {
        void onResourceRequest(WebView view, String pageUrl, String resourceUrl);
    }

    public interface PageFinishedListener {
        void onPageFinished(WebView view, String url);
    }

    public interface PageStartedListener {
        void onPageStarted(WebView view, String url);
    }

    public interface UrlOverrideListener {
        void onUrlOverride(WebView view, String url, boolean handled);
    }

    private ResourceRequestListener resourceListener;
    private UrlOverrideListener urlOverrideListener;
    private PageFinishedListener pageFinishedListener;
    private PageStartedListener pageStartedListener;

    /**
     * Written in onPageStarted and read in shouldInterceptRequest. It stays null until the first
     * page starts, so earlier resource requests report a null page URL.
     */
    private String currentUrl;

    public final void setResourceListener(ResourceRequestListener resourceListener) {
        this.resourceListener = resourceListener;
    }

    public final void setUrlOverrideListener(UrlOverrideListener urlOverrideListener) {
        this.urlOverrideListener = urlOverrideListener;
    }

    public final void setPageFinishedListener(PageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    public final void setPageStartedListener(PageStartedListener pageStartedListener) {
        this.pageStartedListener = pageStartedListener;
    }

    // WebView Client mechanism

    @Override
    public void onPageFinished(WebView view, String url) {
        log.info(String.format("Page finished to be loaded: %s", url));
        super.onPageFinished(view, url);

        if (pageFinishedListener != null) {
            pageFinishedListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        log.info(String.format("Page started to be loaded: %s", url));
        super.onPageStarted(view, url, favicon);

        currentUrl = url;
        if (pageStartedListener != null) {
            pageStartedListener.onPageStarted(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The superclass response is returned unchanged; the listener only observes the request.
        WebResourceResponse result = super.shouldInterceptRequest(view, url);

        if (resourceListener != null) {
            resourceListener.onResourceRequest(view, currentUrl, url);
        }

        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Example: "tel:123" has the scheme "tel", so handled becomes true and the WebView does
        // not load it. An https URL leaves it false, and so does a string with no scheme, since
        // its scheme is null.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        boolean handled = false;
        if (scheme != null &&
                !scheme.equals("http") &&
                    !scheme.equals("https")) {
            handled = true;
        }

        // The listener learns the decision but cannot change the value returned.
        if (urlOverrideListener != null) {
            urlOverrideListener.onUrlOverride(view, url, handled);
        }

        return handled;
    }

}
