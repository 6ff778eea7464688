package io.presage.model;

/**
 * Read-only holder of a viewer id and name; there are no setters.
 */
public class Viewer {

	@e.a.a.a.a.b_2(a = "id")
	private String id;
	
	@e.a.a.a.a.b_2(a = "name")
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
