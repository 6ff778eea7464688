/*
 * Gson model of an ad's display settings: source, size, position, margins, gravity, background and
 * playback flags. Fields missing from the JSON keep Java defaults, so booleans read false and
 * nested objects read null.
 */
package io.presage.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ad {
	
	@SerializedName("name")
	private String name;
	
	@SerializedName("url")
	private String url;

	@SerializedName("size")
	private Size size;

	@SerializedName("position")
	private Position position;
	
	@SerializedName("margins")
	private Margins margins;

	@SerializedName("gravity")
	private List<String> gravity;
	
	@SerializedName("background")
	private String background;
	
	/**
	 * Tracking and landing are plain booleans, so an absent value cannot be told apart from false.
	 */
	@SerializedName("tracking")
	private boolean tracking;
	
	@SerializedName("landing")
	private boolean landing;
	
	@SerializedName("type")
	private String type;
	
	@SerializedName("autoPlay")
	private boolean autoPlay;
	
	@SerializedName("muted")
	private boolean muted;
	
	
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
	public Size getSize() {
		return size;
	}
	public Position getPosition() {
		return position;
	}
	public Margins getMargins() {
		return margins;
	}
	public List<String> getGravity() {
		return gravity;
	}
	public String getBackground() {
		return background;
	}
	public boolean isTracking() {
		return tracking;
	}
	public boolean isLanding() {
		return landing;
	}
	public boolean isAutoPlay() {
		return autoPlay;
	}
	public boolean isMuted() {
		return muted;
	}
	/**
	 * True only for the exact, case-sensitive type "video"; a missing type gives false.
	 */
	public boolean isVideo() {
		return this.type != null && this.type.equals("video");
	}
	
	/**
	 * Nested Gson holders with public int fields; absent values read as zero.
	 */
	public static class Size {
		public int width;
		public int height;
	}
	
	public static class Position {
		public int x;
		public int y;
	}
	
	public static class Margins {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}
}
