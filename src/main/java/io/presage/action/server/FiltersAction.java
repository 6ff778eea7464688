/*
 * Turns the list of maps under its key into trigger rules, hands them to the SDK controller and
 * persists the data as JSON in the "presage" preferences. The controller is taken at construction,
 * so the one in use is whichever was present when the action was created.
 */
package io.presage.action.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.presage.PresageSdk;
import io.presage.ad.bridge.BridgeCallback;
import io.presage.sdk.controller.SdkController;
import io.presage.flow.TriggerRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FiltersAction extends BaseAction implements Action {

	private SdkController sdkController;
	
	public FiltersAction(String key) {
		super(key);
		this.sdkController = PresageSdk.getInstance().getSdkController();
	}

	public final void execute(BridgeCallback callback) {
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> filtersData = (List<Map<String, Object>>) getData().get(getKey());
		
		List<TriggerRule> rules = new ArrayList<TriggerRule>();
		for(Map<String, Object> data : filtersData) {
			rules.add(new TriggerRule(data));
		}
		
		sdkController.setTriggerRules(rules);
		// The whole data map, not only the filters list, is serialized under "filters"; commit
		// writes it synchronously.
		String json = new Gson().toJson(getData());
		SharedPreferences settings = PresageSdk.getInstance().getContext()
				.getSharedPreferences("presage", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("filters", json);
		editor.commit();
	}

}
