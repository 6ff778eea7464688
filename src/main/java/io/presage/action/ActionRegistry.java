/*
 * Maps action type names to Action subclasses through a static table filled once when the class
 * loads. "intent" is the only registered type and gives IntentAction. Lookups are static, so the
 * singleton instance holds no state of its own.
 */
package io.presage.action;

import java.util.HashMap;
import java.util.Map;

/**
 * The action class for each action type.
 */
public final class ActionRegistry {

    private static ActionRegistry instance;
    private static final Map<String, Class<? extends Action>> classes = new HashMap<String, Class<? extends Action>>();

    static {
        classes.put("intent", IntentAction.class);
    }

    public static synchronized ActionRegistry getInstance() {
        if (instance == null) {
            instance = new ActionRegistry();
        }
        return instance;
    }

    /** Null for an unknown type. */
    public static Class<? extends Action> getActionClass(String type) {
        return classes.get(type);
    }
}
