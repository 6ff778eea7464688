package io.presage.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import io.presage.action.server.Action;
import io.presage.action.server.ActionFactory;
import io.presage.ad.bridge.BridgeCallback;
import io.presage.ads.element.AdElement;
import io.presage.ads.element.FormatType;
import io.presage.browser.ActivityAdView;
import io.presage.browser.WindowAdView;
import io.presage.lifecycle.AdLifecycleBase;
import io.presage.model.Viewer;
import io.presage.sdk.controller.SdkController;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An ad ready to show: its format names the view ("window" a window over the app, any other an
 * activity's content). While shown, the format must send an event within the stored timeout, or
 * the ad is closed. When hidden, the follow-up actions run on the ad's map.
 */
public final class AdConfig extends AdData {

    private static final Logger log = Logger.getLogger(AdConfig.class);

    private final Context context;
    private final SdkController controller;
    private final AdLifecycleBase view;
    private final AdElement format = new FormatType();
    private final List<Action> actions = new ArrayList<Action>();
    private final Handler main = new Handler(Looper.getMainLooper());

    @SuppressWarnings("unchecked")
    AdConfig(Context context, SdkController controller, Map<String, Object> ad, BridgeCallback callback) {
        super(ad, callback);
        this.context = context;
        this.controller = controller;
        Gson gson = new Gson();
        Viewer viewer = gson.fromJson(gson.toJsonTree(ad.get("format")), Viewer.class);
        view = viewer == null ? null : "window".equals(viewer.getName()) ? new WindowAdView() : new ActivityAdView();
        if (view != null) {
            view.init(context, this);
            format.attach(this, view);
        }
    }

    /** Shows the ad, unless it has no format or the SDK is stopped. */
    public void load() {
        if (view == null || !controller.isRunning()) {
            log.info(String.format("Ad %s not shown", getId()));
            return;
        }
        view.show();
    }

    /** Keeps the follow-up action of that type, reading its content key from the ad's map. */
    public void addAction(String type, String content) {
        Action action = type == null ? null : ActionFactory.create(type, content);
        if (action != null) {
            actions.add(action);
        }
    }

    @Override
    public void onShown() {
        long timeout = context.getSharedPreferences("presage", Context.MODE_PRIVATE).getLong("timeout", 0);
        if (timeout > 0) {
            format.watch(timeout);
        }
    }

    @Override
    public void onHidden() {
        format.alive();
        fireEvent("hidden");
        for (Action action : actions) {
            action.setData(ad);
            action.execute(callback);
        }
    }

    /** From the format, on any thread: "close" hides the ad, other events are fired. */
    @Override
    public void onFormatEvent(final String event) {
        format.alive();
        main.post(new Runnable() {
            @Override
            public void run() {
                if ("close".equals(event)) {
                    view.hide();
                } else {
                    fireEvent(event);
                }
            }
        });
    }

    @Override
    public void onFormatError(String error, String message) {
        format.report(error, message);
    }

    /** Runs a server-like response (a JSON map) from the format through the actions. */
    @Override
    public void execute(final String script) {
        main.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                Map<String, Object> response = new Gson().fromJson(script, Map.class);
                for (String key : response.keySet()) {
                    Action action = ActionFactory.create(key, key);
                    if (action != null) {
                        action.setData(response);
                        action.execute(callback);
                    }
                }
            }
        });
    }
}
