package io.presage.model;

import java.util.List;

/**
 * Read-only ad description; nothing here validates the values.
 */
public class Ad {
	
	@e.a.a.a.a.b_2(a = "name")
	private String name;
	
	@e.a.a.a.a.b_2(a = "url")
	private String url;

	@e.a.a.a.a.b_2(a = "size")
	private Size size;

	@e.a.a.a.a.b_2(a = "position")
	private Position position;
	
	@e.a.a.a.a.b_2(a = "margins")
	private Margins margins;

	@e.a.a.a.a.b_2(a = "gravity")
	private List<String> gravity;
	
	@e.a.a.a.a.b_2(a = "background")
	private String background;
	
	/**
	 * Primitive flags default to false unless set.
	 */
	@e.a.a.a.a.b_2(a = "tracking")
	private boolean tracking;
	
	@e.a.a.a.a.b_2(a = "landing")
	private boolean landing;
	
	@e.a.a.a.a.b_2(a = "type")
	private String type;
	
	@e.a.a.a.a.b_2(a = "autoPlay")
	private boolean autoPlay;
	
	@e.a.a.a.a.b_2(a = "muted")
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
	 * Only the exact, case-sensitive type "video" counts; a null type is not video.
	 */
	public boolean isVideo() {
		return this.type != null && this.type.equals("video");
	}
	
	/**
	 * Public int fields default to 0 unless set.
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
