/*
 * Ordered list of name/value parameters, each stored as a map with name and value keys. Lookups
 * return the first entry with a matching name. Merging joins two lists, and the given list's
 * entries take precedence.
 */
package io.presage.flow;

import io.presage.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ParamList {
    protected ArrayList<Map> params = new ArrayList();

    public ParamList() {
    }

    @SuppressWarnings("unchecked")
    public ParamList(ArrayList<Map> params) {
        this.params = params;
    }

    /**
     * Clones only the list, so the copy shares its entry maps with this one.
     */
    private ParamList copy() {
        return new ParamList((ArrayList) this.params.clone());
    }

    public final ParamList merge(ParamList paramList) {
        return merge(paramList.copy().params);
    }

    // Adds to a copy of the given list every entry of this list whose name it does not contain yet.
    public final ParamList merge(ArrayList<Map> given) {
        ArrayList merged = (ArrayList) given.clone();
        for (Map map : this.params) {
            boolean found = false;
            Iterator it = given.iterator();
            while (it.hasNext()) {
                // Example: merging this list a=1, b=2 into given b=3 yields b=3 then a=1, since
                // only a is missing from the given list.
                if (((Map) it.next()).get("name").equals(map.get("name"))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                merged.add(map);
            }
        }
        return new ParamList(merged);
    }

    public final Object get(String name) {
        for (Map map : this.params) {
            // Entries are scanned in order, so the first of duplicate names wins; a name that is
            // absent gives null.
            if (map.get("name").equals(name)) {
                return map.get("value");
            }
        }
        return null;
    }

    public final void add(String name, Object value) {
        Map param = new HashMap();
        param.put("name", name);
        param.put("value", value);
        this.params.add(param);
    }

    public final String getString(String name) {
        return StringUtils.asString(get(name));
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
