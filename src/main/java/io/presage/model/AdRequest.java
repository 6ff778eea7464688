/*
 * Gson model of a named ad request whose type selects the action class that createAd builds.
 */
package io.presage.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.presage.action.Action;
import io.presage.action.ActionRegistry;
import io.presage.json.GsonFactory;

import java.util.List;

public class AdRequest {

	@SerializedName("name")
	private String name;
	
	@SerializedName("type")
	private String type;

	@SerializedName("params")
	private List<Param> params;

	public final String getName() {
		return name;
	}

	/**
	 * Within either list a repeated name keeps its first value, and every value becomes a string
	 * via String.valueOf, so null turns into "null". With given a=1 and own a=2, b=3, the object
	 * is {a:"1", b:"3"}. Gson then deserializes it into the class registered for type.
	 */
	public final Action createAd(Context context, List<Param> params) {

		JsonObject jsonObject = new JsonObject();

		// Given params take precedence over the request's own params
		if (params != null) {
			for(Param p : params) {
				if (!jsonObject.has(p.getName())) {
					jsonObject.addProperty(p.getName(), p.getValueAsString());
				}
			}
		}

		if (this.params != null) {
			for(Param p : this.params) {
				if (!jsonObject.has(p.getName())) {
					jsonObject.addProperty(p.getName(), p.getValueAsString());
				}
			}
		}
		
		ActionRegistry.getInstance();
		Class<? extends Action> actionClass = ActionRegistry.getActionClass(type);

		return GsonFactory.createGson(context).fromJson(jsonObject, actionClass);
	}
		
}
