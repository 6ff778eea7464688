/*
 * Copies the number the server sent under this action's key into the "timing" long of the
 * "presage" preferences. The callback goes unused.
 */
package io.presage.action.server;

import android.content.Context;
import android.content.SharedPreferences;

import io.presage.PresageSdk;
import io.presage.ad.bridge.BridgeCallback;

/**
 * Stores the server's timing, in milliseconds.
 */
public final class TimingAction extends BaseAction implements Action {

	public TimingAction(String key) {
		super(key);
	}

	public final void execute(BridgeCallback callback) {
		// The value must be a Number, as Gson yields for JSON numbers. longValue truncates, e.g.
		// 1500.0 becomes 1500. A missing key throws.
		long timing = ((Number) getData().get(getKey())).longValue();

		SharedPreferences.Editor editor = PresageSdk.getInstance().getContext()
				.getSharedPreferences("presage", Context.MODE_PRIVATE).edit();
		editor.putLong("timing", timing);
		// commit writes synchronously and returns once the value is saved.
		editor.commit();
	}
}
