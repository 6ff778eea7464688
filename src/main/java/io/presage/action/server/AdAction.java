/*
 * Builds and loads an ad configuration from the map stored under this action's key, then attaches
 * the server's sub-actions to it. validate gates execute, so an incomplete map makes execute do
 * nothing. The config factory is fetched on first use and kept in a field for later calls.
 */
package io.presage.action.server;

import io.presage.PresageSdk;
import io.presage.ad.bridge.BridgeCallback;
import io.presage.ads.AdConfig;
import io.presage.ads.AdConfigFactory;

import java.util.Map;

import org.apache.log4j.Logger;

public class AdAction extends BaseAction implements Action {

	private static Logger LOG = Logger.getLogger(AdAction.class);

	private AdConfigFactory adConfigFactory;
	
	public AdAction(String key) {
		super(key);
	}

	/**
	 * Requires all six keys. A null format value passes, but a non-map format throws
	 * ClassCastException, which is caught and reported as false.
	 */
	private static boolean validate(Map<String, Object> data) {
		if (data == null
				|| !data.containsKey("format")
				|| !data.containsKey("params")
				|| !data.containsKey("actions")
				|| !data.containsKey("id")
				|| !data.containsKey("name")
				|| !data.containsKey("finish")) {
			LOG.info(String.format("%s No ad to showAd... Missing Key", "Ad"));
			return false;
		}

		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> format = (Map<String, Object>) data.get("format");
			data.get("params");
			data.get("actions");
			data.get("finish");

			// A present viewer format must name its id and name
			if (!(format == null) && !(format.containsKey("id") && format.containsKey("name"))) {
				LOG.info(String.format("%s No ad to showAd... incorrect viewer", "Ad"));
				return false;			
			}

			return true;
		} catch (ClassCastException e) {
			LOG.info(String.format("%s No ad to showAd... Not a map or a List", "Ad"));
			return false;
		}
		
	}

	@Override
	final public void execute(BridgeCallback callback) {
		@SuppressWarnings("unchecked")
		Map<String, Object> ad = (Map<String, Object>) getData().get(getKey());
		if(AdAction.validate(ad)) {
			if(adConfigFactory == null) {
				adConfigFactory = AdConfigFactory.getInstance();
			}
						
			AdConfig config =  adConfigFactory.create(PresageSdk.getInstance().getContext(), PresageSdk.getInstance().getSdkController(), ad, callback);
			
			// Loading happens before sub-actions are added; each sub-action is passed as its
			// "type" and "content" strings, null if absent.
			config.load();
			for (Map<String, String> action : getActions()) {
				config.addAction(action.get("type"), action.get("content"));
			}
		}
	}
}
