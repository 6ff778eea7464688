/*
 * Holds the id entry of a map as a string; a null map leaves the id null.
 */
package io.presage.flow;

import io.presage.util.StringUtils;

import java.util.Map;

public final class AdIdHolder {
    private String id;

    public AdIdHolder(Map map) {
        if (map != null) {
            this.id = StringUtils.asString(map.get("id"));
        }
    }

    public final String getId() {
        return this.id;
    }
}
