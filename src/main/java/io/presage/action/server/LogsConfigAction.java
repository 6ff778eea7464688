/*
 * Passes the map under its key to the SDK's logs config, which applies it, persists it and
 * rebuilds the log appenders.
 */
package io.presage.action.server;

import io.presage.PresageSdk;
import io.presage.ad.bridge.BridgeCallback;

import java.util.Map;

public final class LogsConfigAction extends BaseAction {
	
	public LogsConfigAction(String key) {
		super(key);
	}

	public final void execute(BridgeCallback callback) {
		Map<String, Object> map = (Map<String, Object>) getData().get(getKey());
		PresageSdk.getInstance().getLogsConfig().update(map);
	}
}
