/*
 * Singleton factory for AdConfig. The AdConfig constructor is package-private, so code outside
 * io.presage.ads builds ads through create, which forwards its arguments unchanged.
 */
package io.presage.ads;

import android.content.Context;

import io.presage.ad.bridge.BridgeCallback;
import io.presage.sdk.controller.SdkController;

import java.util.Map;

public final class AdConfigFactory {

    private static AdConfigFactory instance;

    public static synchronized AdConfigFactory getInstance() {
        if (instance == null) {
            instance = new AdConfigFactory();
        }
        return instance;
    }

    public AdConfig create(Context context, SdkController controller, Map<String, Object> ad, BridgeCallback callback) {
        return new AdConfig(context, controller, ad, callback);
    }
}
