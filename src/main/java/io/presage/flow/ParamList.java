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
    public ParamList(ArrayList<Map> arrayList) {
        this.params = arrayList;
    }

    private ParamList copy() {
        return new ParamList((ArrayList) this.params.clone());
    }

    public final ParamList merge(ParamList paramList) {
        return merge(paramList.copy().params);
    }

    // Adds to a copy of the given list every entry of this list whose name it does not contain yet.
    public final ParamList merge(ArrayList<Map> arrayList) {
        ArrayList arrayList2 = (ArrayList) arrayList.clone();
        for (Map map : this.params) {
            boolean found = false;
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                if (((Map) it.next()).get("name").equals(map.get("name"))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                arrayList2.add(map);
            }
        }
        return new ParamList(arrayList2);
    }

    public final Object get(String str) {
        for (Map map : this.params) {
            if (map.get("name").equals(str)) {
                return map.get("value");
            }
        }
        return null;
    }

    public final void add(String str, Object obj) {
        Map hashMap = new HashMap();
        hashMap.put("name", str);
        hashMap.put("value", obj);
        this.params.add(hashMap);
    }

    public final String getString(String str) {
        return StringUtils.asString(get(str));
    }

    @Override
    public final Object clone() {
        return copy();
    }
}
