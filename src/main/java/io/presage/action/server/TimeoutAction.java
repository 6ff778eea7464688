package io.presage.action.server;

import android.content.Context;
import android.content.SharedPreferences;

import io.presage.PresageSdk;
import io.presage.ad.bridge.BridgeCallback;

/**
 * Stores the time, in milliseconds, an ad has to show it is alive before it is closed.
 */
public final class TimeoutAction extends BaseAction implements Action {

	public TimeoutAction(String key) {
		super(key);
	}

	public final void execute(BridgeCallback callback) {
		long timeout = ((Number) getData().get(getKey())).longValue();

		SharedPreferences.Editor editor = PresageSdk.getInstance().getContext()
				.getSharedPreferences("presage", Context.MODE_PRIVATE).edit();
		editor.putLong("timeout", timeout);
		editor.commit();
	}
}
