package io.presage.browser;

import android.app.Activity;
import android.widget.FrameLayout;

import io.presage.lifecycle.AdLifecycleBase;
import io.presage.model.Ad;
import io.presage.util.LayoutUtils;
import io.presage.view.AdLayout;
import io.presage.view.AdZone;

import java.util.List;

public class ActivityAdView extends AdLifecycleBase {

    private Activity    activity;
    private AdLayout    adView;
    private AdController controller;

    // ------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------

    @Override
    public void onShow() {
        // The controller is built on the new container and started before any layout params, frame
        // styling or zones are applied to it.
        activity = (Activity) context; // the activity the ad is shown in
        adView = new AdLayout(context);
        controller = new AdController(params, adView);
        controller.start();

        FrameLayout.LayoutParams layoutParams;
        Ad frameConfig = params.get("frame", Ad.class);

        // 1) Setup the container's view properties.
        if (frameConfig == null) {
            // Without a "frame" entry the default params are used, and applyFrame is skipped, so
            // the container keeps its own styling.
            layoutParams = LayoutUtils.defaultFrameLayoutParams();
        } else {
            layoutParams = LayoutUtils.frameLayoutParams(context, frameConfig);
            LayoutUtils.applyFrame(adView, frameConfig);
        }

        // 2) Put the container into the activity.
        activity.setContentView(adView, layoutParams);

        // 3) Add zone views to the parent container.
        List<Ad> adZones = (List<Ad>) params.getParameter("zones").getValue();
        // A null zone list leaves the container empty, but "shown" is still fired.
        if (adZones != null) {
            for (Ad adZone : adZones) {
                adView.addZone(AdZone.create(context, adZone));
            }
        }

        // 4) Notify interested parties about our presence.
        params.fireEvent("shown");

        // 5) Let the superclass play its card.
        notifyShown();
    }

    @Override
    public void onHide() {
        // Guarded and cleared so that a hide without a prior show, or a second hide, never stops a
        // controller twice.
        if (controller != null) {
            controller.stop();
            controller = null;
        }
        // Skipped when the ad was never shown in an activity, or when it is already finishing, so
        // it is not finished a second time.
        if (activity != null && !activity.isFinishing())
            activity.finish();
        notifyHidden();
    }

}
