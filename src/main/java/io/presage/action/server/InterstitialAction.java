package io.presage.action.server;

import android.os.Build;

import io.presage.PresageSdk;
import io.presage.ad.bridge.BridgeCallback;
import io.presage.sdk.FeatureChecker;

public final class InterstitialAction extends BaseAction implements Action {

	public InterstitialAction(String key) {
		super(key);
	}

	public final void execute(BridgeCallback callback) {
		String interstitial = (String) getData().get(getKey());
		// "postitial" also needs feature FROYO; otherwise it, and any other value, sets nothing. Flags
		// are only ever set true here.
		if ("postitial".equals(interstitial) 
				&& FeatureChecker.getInstance().isSupported(Build.VERSION_CODES.FROYO)) {
			PresageSdk.getInstance().setPostitialPredicted(true);
		} else if ("interstitial".equals(interstitial)) {
			PresageSdk.getInstance().setInterstitialPredicted(true);
		}
	}
	
}
