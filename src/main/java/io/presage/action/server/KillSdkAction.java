/*
 * Persists the kill flag under "kill_sdk" and then asks the SDK controller, taken at construction,
 * to refresh its state.
 */
package io.presage.action.server;

import android.content.Context;
import android.content.SharedPreferences;

import io.presage.PresageSdk;
import io.presage.ad.bridge.BridgeCallback;
import io.presage.sdk.controller.SdkController;

public final class KillSdkAction extends BaseAction implements Action {

	private SdkController sdkController;
	
	public KillSdkAction(String key) {
		super(key);
		this.sdkController = PresageSdk.getInstance().getSdkController();
	}

	public final void execute(BridgeCallback callback) {
		Boolean kill = (Boolean) getData().get(getKey());
		// A missing or null value counts as false, so the flag is always written and replaces any
		// earlier true.
		boolean killsdk = kill != null ? kill : false;

		SharedPreferences settings = PresageSdk.getInstance().getContext()
				.getSharedPreferences("presage", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("kill_sdk", killsdk);
		editor.commit();

		sdkController.refreshState();
	}
	
}
