/*
 * A name-value pair whose value is stored untyped. cast defers any ClassCastException to where the
 * caller uses the result, getValueAsBoolean throws it at once for a non-Boolean, and
 * getValueAsString yields "null" for null.
 */
package io.presage.model;

import com.google.gson.annotations.SerializedName;

public class Param {

	@SerializedName("name")
	private String name;
	
	@SerializedName("value")
	private Object value;

	public Param(String paramName, Object paramValue) {
		this.name = paramName;
		this.value = paramValue;
	}

	@SuppressWarnings("unchecked")
	public <T> T cast(Class<T> type) {
		return (T) value;
	}
	
	public String getName() {
		return name;
	}
	public Object getValue() {
		return value;
	}

	public String getValueAsString() {
		return String.valueOf(value);
	}
	
	public Boolean getValueAsBoolean() {
		return (Boolean) value;
	}
}
