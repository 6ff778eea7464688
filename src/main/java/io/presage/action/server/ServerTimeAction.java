/*
 * Computes how far the local clock is ahead of the server time stored under its key, in whole
 * seconds. Stores the result both in the SDK controller and in the "presage" preferences.
 */
package io.presage.action.server;

import android.content.Context;
import android.content.SharedPreferences;

import io.presage.PresageSdk;
import io.presage.ad.bridge.BridgeCallback;
import io.presage.sdk.controller.SdkController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ServerTimeAction extends BaseAction implements Action {

	private SdkController sdkController;
	
	public ServerTimeAction(String key) {
		super(key);
		this.sdkController = PresageSdk.getInstance().getSdkController();
	}

	public final void execute(BridgeCallback callback) {
		// The value is parsed with a pattern ending in a numeric zone offset. A parse failure
		// leaves date null, so an offset of zero is still stored.
		String currentDate = getData().get(getKey()).toString();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ");
		Date date = null;
		try {
			date = dateFormat.parse(currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Offset between local and server clock, in seconds
		long timestampOffset = 0L;
		if (date != null) {
			Date now = new Date();
			timestampOffset = now.getTime() - date.getTime();
			// Integer division truncates toward zero: a local lead of 90,500 ms gives 90, and a
			// server ahead by 1,500 ms gives -1.
			timestampOffset /= 1000;
		}

		sdkController.setTimestampOffset(timestampOffset);

		SharedPreferences settings = PresageSdk.getInstance().getContext()
				.getSharedPreferences("presage", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("timestampOffset", timestampOffset);
		editor.commit();
	}
	
}
