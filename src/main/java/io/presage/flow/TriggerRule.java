/*
 * Rule read from a map that decides whether an event from a service meets a condition. matches
 * first checks the service name. It then picks the value to test: the caller's value for type
 * user, the size of the content list for length, or otherwise the event field named by type, as a
 * string or as JSON. That value is tested with a contains, regex, array or number condition under
 * its operator. The finish flag is only stored for callers.
 */
package io.presage.flow;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

public final class TriggerRule {
    private String service;
    private String type;
    private Condition condition = null;
    private boolean finish;

    public TriggerRule() {
    }

    /**
     * Missing keys leave defaults: null service and type, no condition, and finish false.
     */
    public TriggerRule(Map<String, Object> map) {
        if (map.containsKey("service")) {
            this.service = (String) map.get("service");
        }
        if (map.containsKey("type")) {
            this.type = (String) map.get("type");
        }
        if (map.containsKey("finish")) {
            this.finish = ((Boolean) map.get("finish")).booleanValue();
        }
        if (map.containsKey("condition")) {
            this.condition = new Condition((Map) map.get("condition"));
        }
    }

    public final boolean isFinish() {
        return this.finish;
    }

    public final boolean matches(String value, String serviceName, Map<String, Object> map) {
        // An empty or missing service never matches, and * accepts any service name.
        if (this.service == null || this.service.length() == 0) {
            return false;
        }
        if (!(this.service.equals("*") || serviceName.equals(this.service))) {
            return false;
        }
        // Unless the rule tests the given user value, the value is taken from the event data.
        if (!"user".equals(this.type)) {
            if ("length".equals(this.type)) {
                if (map.get("content") instanceof List) {
                    value = Integer.toString(((List) map.get("content")).size());
                } else {
                    value = null;
                }
            } else {
                Object field = map.get(this.type);
                // Example: a field holding the list [1,2] becomes the JSON text [1,2], while a
                // string field is used as is.
                value = field != null ? field instanceof String ? (String) field : new Gson().toJson(field) : null;
            }
        }
        // No value or no condition means no match, even for a user rule.
        if (value == null || this.condition == null) {
            return false;
        }
        boolean matches;
        if ("contains".equals(this.condition.getType())) {
            if ("equal".equals(this.condition.getOperator())) {
                return value.indexOf(this.condition.getValue()) != -1;
            } else if ("not".equals(this.condition.getOperator())) {
                return value.indexOf(this.condition.getValue()) == -1;
            }
        } else if ("regex".equals(this.condition.getType())) {
            // Wrapping the pattern in (.*) on both sides turns String.matches, which must match
            // the whole value, into a search anywhere in it. For value abc and pattern b, the
            // regex is (.*)b(.*), which matches.
            String wildcard = "(.*)";
            StringBuilder stringBuilder = new StringBuilder(wildcard);
            stringBuilder.append(this.condition.getValue());
            stringBuilder.append(wildcard);
            try {
                matches = value.matches(stringBuilder.toString());
            } catch (PatternSyntaxException e) {
                // a pattern that can't be read matches nothing
                matches = false;
            }
            if ("equal".equals(this.condition.getOperator())) {
                return matches;
            }
            if ("not".equals(this.condition.getOperator())) {
                return !matches;
            }
        } else if ("array".equals(this.condition.getType())) {
            // Compares the value with each listed string for exact equality.
            Iterator it = this.condition.getValues().iterator();
            matches = false;
            while (it.hasNext()) {
                if (((String) it.next()).equals(value)) {
                    matches = true;
                    break;
                }
            }
            if ("equal".equals(this.condition.getOperator())) {
                return matches;
            }
            if ("not".equals(this.condition.getOperator())) {
                return !matches;
            }
        } else if ("number".equals(this.condition.getType())) {
            // Both sides are parsed as ints, and non-numeric text throws NumberFormatException out
            // of matches. Example: for value 5 and 3, sup gives true and inf gives false.
            int number = Integer.parseInt(value);
            int conditionNumber = Integer.parseInt(this.condition.getValue());
            if ("equal".equals(this.condition.getOperator())) {
                if (number == conditionNumber) {
                    return true;
                }
            } else if ("not".equals(this.condition.getOperator())) {
                if (number != conditionNumber) {
                    return true;
                }
            } else if ("sup".equals(this.condition.getOperator())) {
                if (number > conditionNumber) {
                    return true;
                }
            } else if ("inf".equals(this.condition.getOperator()) && number < conditionNumber) {
                return true;
            }
        }
        // Unknown condition types or operators, and number tests that fail, all end here with
        // false.
        return false;
    }
}
