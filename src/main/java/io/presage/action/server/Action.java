/*
 * Server-driven action contract: set the data map and sub-action list, then execute with a
 * callback.
 */
package io.presage.action.server;

import io.presage.ad.bridge.BridgeCallback;

import java.util.List;
import java.util.Map;

public interface Action {
	public void setActions(List<Map<String, String>> actions);
	public void setData(Map<String, Object> data);
	public void execute(BridgeCallback callback);
}
