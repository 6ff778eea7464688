package io.presage.flow;

import io.presage.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * A trigger rule's test: its type, operator and value; an "array" test lists its values.
 */
final class Condition {
    private final String type;
    private final String operator;
    private String value;
    private List values;

    Condition(Map map) {
        this.type = (String) map.get("type");
        this.operator = (String) map.get("operator");
        if (map.get("value") instanceof List) {
            this.values = (List) map.get("value");
        } else if (map.get("value") instanceof Number) {
            // JSON numbers come as doubles; the number test parses whole numbers.
            this.value = Integer.toString(((Number) map.get("value")).intValue());
        } else {
            this.value = StringUtils.asString(map.get("value"));
        }
    }

    String getType() {
        return this.type;
    }

    String getOperator() {
        return this.operator;
    }

    String getValue() {
        return this.value;
    }

    List getValues() {
        return this.values;
    }
}
