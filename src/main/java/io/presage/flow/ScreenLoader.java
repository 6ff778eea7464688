/*
 * Builds the task for a named screen from a list of screen description maps, using the event
 * sender factory. The name home is handled apart, with type intent and no parameters. Any other
 * name is looked up in the screen list, and the screen's own parameters are merged over the
 * loader's shared ones.
 */
package io.presage.flow;

import android.content.Context;

import io.presage.action.EventSenderFactory;
import io.presage.action.Task;
import io.presage.util.service.ServiceConfig;

import java.util.ArrayList;
import java.util.Map;

public final class ScreenLoader {
    private EventSenderFactory eventSenderFactory = null;
    protected ArrayList<Map> screens = null;
    protected ParamList params = null;
    protected Context context = null;
    protected ServiceConfig config = null;

    public ScreenLoader(Context context, ServiceConfig config, ArrayList<Map> screens, ParamList params) {
        this.screens = screens;
        this.params = params;
        this.context = context;
        this.config = config;
    }

    /**
     * Caches the factory singleton on first use.
     */
    private EventSenderFactory getEventSenderFactory() {
        if (this.eventSenderFactory == null) {
            this.eventSenderFactory = EventSenderFactory.getInstance();
        }
        return this.eventSenderFactory;
    }

    public final Task loadScreen(String name) {
        if (name.equals("home")) {
            getEventSenderFactory();
            return EventSenderFactory.create(this.context, this.config, "home", "intent", new ParamList(new ArrayList()));
        }
        for (Map map : this.screens) {
            if (map.get("name").equals(name)) {
                getEventSenderFactory();
                // merge keeps the screen's own params first and adds the shared ones whose names
                // the screen lacks.
                return EventSenderFactory.create(this.context, this.config, (String) map.get("name"), (String) map.get("type"), this.params.merge((ArrayList) map.get("params")));
            }
        }
        // An unknown screen name yields null instead of a task.
        return null;
    }
}
