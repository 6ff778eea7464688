package io.presage.model;

import android.content.Context;

import e.a.a.a.n;

import io.presage.action.Action;
import io.presage.action.ActionRegistry;
import io.presage.json.GsonFactory;

import java.util.List;

public class AdRequest {

	@e.a.a.a.a.b_2(a = "name")
	private String name;
	
	@e.a.a.a.a.b_2(a = "type")
	private String type;

	@e.a.a.a.a.b_2(a = "params")
	private List<Param> params;

	public final String getName() {
		return name;
	}

	/**
	 * Caller params may be null; both lists are optional.
	 */
	public final Action createAd(Context context, List<Param> params) {

		n jsonObject = new n();

		// Given params take precedence over the request's own params
		if (params != null) {
			for(Param p : params) {
				if (!jsonObject.b(p.getName())) {
					// Values are stored as strings; a null value becomes "null".
					jsonObject.a(p.getName(), p.getValueAsString());
				}
			}
		}

		if (this.params != null) {
			for(Param p : this.params) {
				if (!jsonObject.b(p.getName())) {
					jsonObject.a(p.getName(), p.getValueAsString());
				}
			}
		}
		
		ActionRegistry.getInstance();
		// The request's type field selects the action class.
		Class<?> actionClass = ActionRegistry.getActionClass(type);

		return (Action) GsonFactory.createGson(context).a(jsonObject, actionClass);
	}
		
}
