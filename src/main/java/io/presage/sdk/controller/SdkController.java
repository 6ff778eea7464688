package io.presage.sdk.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.presage.flow.TriggerRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds what the server's actions set: the trigger rules, the clock offset and whether the SDK
 * runs (the stored "kill_sdk" flag).
 */
public final class SdkController {

    private final Context context;
    private List<TriggerRule> triggerRules = Collections.emptyList();
    private long timestampOffset;
    private boolean running = true;

    /**
     * Starts from what the server's actions stored: FiltersAction's data map under "filters",
     * whose "filters" entry holds one trigger rule each, and ServerTimeAction's clock offset.
     */
    @SuppressWarnings("unchecked")
    public SdkController(Context context) {
        this.context = context;
        SharedPreferences settings = context.getSharedPreferences("presage", Context.MODE_PRIVATE);
        timestampOffset = settings.getLong("timestampOffset", 0L);
        String filters = settings.getString("filters", null);
        if (filters != null) {
            List<TriggerRule> rules = new ArrayList<TriggerRule>();
            for (Map<String, Object> data : (List<Map<String, Object>>) new Gson().fromJson(filters, Map.class).get("filters")) {
                rules.add(new TriggerRule(data));
            }
            triggerRules = rules;
        }
    }

    public void setTriggerRules(List<TriggerRule> rules) {
        this.triggerRules = rules;
    }

    /**
     * The rules that match an event, in order; a matching rule marked finish ends the search. A
     * stopped SDK matches nothing.
     */
    public List<TriggerRule> match(String value, String serviceName, Map<String, Object> data) {
        List<TriggerRule> matched = new ArrayList<TriggerRule>();
        for (TriggerRule rule : running ? triggerRules : Collections.<TriggerRule>emptyList()) {
            if (rule.matches(value, serviceName, data)) {
                matched.add(rule);
                if (rule.isFinish()) {
                    break;
                }
            }
        }
        return matched;
    }

    public void setTimestampOffset(long offset) {
        this.timestampOffset = offset;
    }

    public long getTimestampOffset() {
        return timestampOffset;
    }

    /** Reads the stored kill_sdk flag: true stops the SDK, false resumes it. */
    public void refreshState() {
        running = !context.getSharedPreferences("presage", Context.MODE_PRIVATE).getBoolean("kill_sdk", false);
    }

    public boolean isRunning() {
        return running;
    }
}
