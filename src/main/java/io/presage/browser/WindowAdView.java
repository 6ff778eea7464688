/*
 * Shows an ad as a view added directly to the window manager instead of to an activity. onShow
 * builds the layout and starts a controller, then sizes the layout from the optional "frame"
 * config and attaches it to the window. Next it adds one zone view for each entry in "zones",
 * fires "shown", and notifies the base class. onHide removes the view, stops the controller and
 * reports that the ad is hidden.
 */
package io.presage.browser;

import android.content.Context;
import android.view.WindowManager;

import io.presage.lifecycle.AdLifecycleBase;
import io.presage.model.Ad;
import io.presage.util.LayoutUtils;
import io.presage.view.AdLayout;
import io.presage.view.AdZone;

import java.util.List;

public class WindowAdView extends AdLifecycleBase {

    private AdLayout adView;
    private AdController controller;

    // ------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------

    @Override
    public void onShow() {
        adView = new AdLayout(context);
        controller = new AdController(params, adView);
        controller.start();

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams;
        Ad frameConfig = params.get("frame", Ad.class);

        // 1) Setup the container's view properties.
        if (frameConfig == null) {
            layoutParams = LayoutUtils.defaultWindowLayoutParams();
        } else {
            layoutParams = LayoutUtils.windowLayoutParams(context, frameConfig);
            LayoutUtils.applyFrame(adView, frameConfig);
        }

        // 2) Add the container to the window.
        windowManager.addView(adView, layoutParams);

        // 3) Add zone views to the parent container.
        List<Ad> zones = params.get("zones", List.class);
        // If "zones" is missing, the window holds only the empty container.
        if (zones != null) {
            for (Ad adZone : zones) {
                AdZone zoneView = AdZone.create(context, adZone);
                adView.addZone(zoneView);
            }
        }

        // 4) Notify interested parties about our presence.
        params.fireEvent("shown");

        // 5) Let the superclass play its card.
        notifyShown();
    }

    @Override
    public void onHide() {
        // Because of the null checks, a second onHide, or one called without onShow, skips the
        // removal and the stop but still calls notifyHidden.
        if (adView != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(adView);
            adView = null;
        }

        if (controller != null) {
            controller.stop();
            controller = null;
        }

        notifyHidden();
    }

}
