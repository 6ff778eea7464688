package io.presage.sdk;

import android.os.Build;

/**
 * Tells whether this device can run a feature; a feature is numbered by the Android API level
 * that brings what it needs.
 */
public final class FeatureChecker {

    private static FeatureChecker instance;

    public static synchronized FeatureChecker getInstance() {
        if (instance == null) {
            instance = new FeatureChecker();
        }
        return instance;
    }

    public boolean isSupported(int feature) {
        return Build.VERSION.SDK_INT >= feature;
    }
}
