/*
 * Maps a server response key to a new action that receives the same key string; a singleton
 * instance exists, but create is static and does not need it.
 */
package io.presage.action.server;

public final class ActionFactory {

	private static ActionFactory instance = null;

	private ActionFactory() {
	}

	public static ActionFactory getInstance() {
		if (instance == null) {
			instance = new ActionFactory();
		}
		return instance;
	}

	/**
	 * Matching is exact and case-sensitive; an unknown key returns null and a null key throws
	 * NullPointerException. The key "predict" yields an InterstitialAction.
	 */
	public static Action create(String key, String content) {
		if (key.equals("id")) {
			return new IdAction(content);
		} else if (key.equals("ad")) {
			return new AdAction(content);
		} else if (key.equals("filters")) {
			return new FiltersAction(content);
		} else if (key.equals("server_time")) {
			return new ServerTimeAction(content);
		} else if (key.equals("kill_sdk")) {
			return new KillSdkAction(content);
		} else if (key.equals("timing")) {
			return new TimingAction(content);
		} else if (key.equals("error")) {
			return new ErrorAction(content);
		} else if (key.equals("timeout")) {
			return new TimeoutAction(content);
		} else if (key.equals("predict")) {
			return new InterstitialAction(content);
		} else if (key.equals("logs_config")) {
			return new LogsConfigAction(content);
		}

		return null;
	}
}
