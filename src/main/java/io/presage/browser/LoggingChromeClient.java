/*
 * A WebChromeClient that logs console messages, storage-quota overruns, geolocation prompts and
 * JavaScript dialogs, each prefixed with a tag given at construction. It then defers to the
 * default WebChromeClient by calling super and returning that result. Console messages are logged
 * at debug, quota and cache limits at warn, geolocation prompts at info, and alerts, confirms and
 * prompts at error.
 */
package io.presage.browser;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import org.apache.log4j.Logger;

public class LoggingChromeClient extends WebChromeClient {

    private static Logger log = Logger.getLogger(LoggingChromeClient.class);

    /**
     * Label placed in brackets at the start of every log line, which lets output from different
     * WebViews be told apart.
     */
    private String tag;

    public LoggingChromeClient(String tag) {
        this.tag = tag;
    }

    // ------------------------------------------------------------------------
    // Overrides
    // ------------------------------------------------------------------------

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        log.debug(String.format("[%s] %s -- From line %s of %s", tag,
                consoleMessage.message(),
                Integer.toString(consoleMessage.lineNumber()),
                consoleMessage.sourceId()));
        // Returning the superclass result keeps the default decision on whether the message counts
        // as handled.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
            long currentQuota, long estimatedSize, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        log.warn(String.format("[%s] onExceededDatabaseQuota [%s]", tag,
                url));
        // The quota updater is passed to super untouched, so the quota is decided by the default
        // implementation.
        super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota,
                estimatedSize, totalUsedQuota, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        log.info(String.format("[%s] onGeolocationPermissionsHidePrompt", tag));
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        log.info(String.format("[%s] onGeolocationPermissionsShowPrompt [%s]", tag,
                origin));
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {
        log.error(String.format("[%s] onJsAlert %s [%s]", tag, message, url));
        // Only the message and URL are logged. The JsResult goes to super unchanged, so the dialog
        // is answered by the default behavior.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result) {
        log.error(String.format("[%s] onJsConfirm %s [%s]", tag, message, url));
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result) {
        log.error(String.format("[%s] onJsPrompt %s [%s]", tag, message, url));
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        log.warn(String.format("[%s] onReachedMaxAppCacheSize", tag));
        super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota,
                quotaUpdater);
    }

}
