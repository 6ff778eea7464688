/*
 * Gson model of a viewer identified by a string id and name; absent fields read null.
 */
package io.presage.model;

import com.google.gson.annotations.SerializedName;

public class Viewer {

	@SerializedName("id")
	private String id;
	
	@SerializedName("name")
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
