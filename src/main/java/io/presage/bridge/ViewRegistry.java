/*
 * Exposes the ad page's calls through @JavascriptInterface. Each call wraps its arguments, with
 * this registry, in a task object and posts it to the main thread. WebView bridge calls arrive on
 * a background thread, while views may only be touched on the main thread.
 */
package io.presage.bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import io.presage.view.AdLayout;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The page's calls on the ad's views; each runs as a view task on the main thread.
 */
public final class ViewRegistry {
    /**
     * Package-private so the task classes can reach the layout through the registry they are
     * given.
     */
    final AdLayout container;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ViewRegistry(AdLayout container) {
        this.container = container;
    }

    private void run(Callable task) {
        // FutureTask adapts the Callable to the Runnable that Handler.post needs; nothing here
        // reads its result.
        main.post(new FutureTask(task));
    }

    @JavascriptInterface
    public void createView(String json) {
        run(new CreateViewTask(this, json));
    }

    @JavascriptInterface
    public void layoutView(String viewId, String json) {
        run(new LayoutViewTask(this, viewId, json));
    }

    @JavascriptInterface
    public void sendEvent(String viewId, String name, String value) {
        run(new SendEventTask(this, viewId, name, value));
    }

    @JavascriptInterface
    public void loadUrl(String url) {
        run(new LoadUrlTask(this, url));
    }

    @JavascriptInterface
    public void clearCache() {
        run(new CacheClearTask(this));
    }

    @JavascriptInterface
    public void display() {
        run(new DisplayTask(this));
    }
}
