/*
 * Shared state for actions: the key under which each subclass reads its payload from the data map,
 * plus the sub-action list. Both start empty, so a read before the setters returns null rather
 * than failing.
 */
package io.presage.action.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAction implements Action {

	private Map<String, Object> data;
	private List<Map<String, String>> actions;
	private String key;
	
	public BaseAction(String key) {
		this.key = key;
		this.data = new HashMap<String, Object>();
		this.actions = new ArrayList<Map<String,String>>();
	}
	
	public final Map<String, Object> getData() {
		return data;
	}

	@Override
	final public void setActions(List<Map<String, String>> actions) {
		this.actions = actions;
	}

	@Override
	final public void setData(Map<String, Object> data) {
		this.data = data;
	}
	
	public final List<Map<String, String>> getActions() {
		return actions;
	}

	public final String getKey() {
		return key;
	}
}
