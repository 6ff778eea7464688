package io.presage.ads.element;

import android.os.Handler;
import android.os.Looper;

import io.presage.ads.AdData;
import io.presage.lifecycle.AdLifecycleBase;
import io.presage.util.service.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * A part of a shown ad. It reports problems, closes the ad, and when watched closes it itself if
 * it does not show it is alive in time.
 */
public abstract class AdElement {

    private AdData ad;
    private AdLifecycleBase view;
    private Handler blockedHandler;

    public abstract String getType();

    public final void attach(AdData ad, AdLifecycleBase view) {
        this.ad = ad;
        this.view = view;
    }

    public final void watch(long timeout) {
        alive();
        blockedHandler = new Handler(Looper.getMainLooper(), new BlockedCloseHandler(this));
        blockedHandler.sendEmptyMessageDelayed(0, timeout);
    }

    public final void alive() {
        if (blockedHandler != null) {
            blockedHandler.removeMessages(0);
        }
    }

    public final void report(String type, String message) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("element", getType());
        data.put("advert_id", ad.getId());
        data.put("type", type);
        data.put("message", message);
        ServiceLocator.getInstance().getTracker().track("report", data);
    }

    public final void close() {
        view.hide();
    }
}
