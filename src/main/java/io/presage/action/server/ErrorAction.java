/*
 * Reads a map with "type" and "message" under its key. "crash" posts a runnable that throws with
 * the message, "error" logs it, and any other type, or a map lacking either key, does nothing.
 */
package io.presage.action.server;

import io.presage.PresageSdk;
import io.presage.ad.bridge.BridgeCallback;

import java.util.Map;

import org.apache.log4j.Logger;

public class ErrorAction extends BaseAction implements Action {

	private static Logger LOG = Logger.getLogger(ErrorAction.class);
	
	public ErrorAction(String key) {
		super(key);
	}

	public final void execute(BridgeCallback callback) {
		@SuppressWarnings("unchecked")
		Map<String, Object> error = (Map<String, Object>) getData().get(getKey());
		if(error != null && error.containsKey("type") && error.containsKey("message")) {
			String type = (String) error.get("type");
			String message = (String) error.get("message");
			
			// Both values are cast to String, so a non-string value throws ClassCastException.
			if (type.equals("crash")) {
				PresageSdk.getInstance().post(new CrashRunnable(this, message));
			} else if (type.equals("error")) {
				LOG.error(String.format("%s: %s", type, message));
			}
		}
	}
}
