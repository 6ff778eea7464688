/*
 * Sets the SDK id to the string stored under its key; a non-string value throws
 * ClassCastException.
 */
package io.presage.action.server;

import io.presage.PresageSdk;
import io.presage.ad.bridge.BridgeCallback;

public final class IdAction extends BaseAction implements Action {

	public IdAction(String key) {
		super(key);
	}

	public final void execute(BridgeCallback callback) {
		String id = (String) getData().get(getKey());
		PresageSdk.getInstance().setId(id);
	}
	
}
