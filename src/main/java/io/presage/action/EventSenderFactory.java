package io.presage.action;

import android.content.Context;

import io.presage.flow.ParamList;
import io.presage.util.service.ServiceConfig;

public final class EventSenderFactory {

    private static EventSenderFactory instance;

    public static synchronized EventSenderFactory getInstance() {
        if (instance == null) {
            instance = new EventSenderFactory();
        }
        return instance;
    }

    /** The task that sends the named screen's event of the given type with its params. */
    public static Task create(Context context, ServiceConfig config, String name, String type, ParamList params) {
        return new Task(context, config, name, type, params);
    }
}
