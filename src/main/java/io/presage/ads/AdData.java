/*
 * Base for ad objects built from the server's ad map. The constructor converts the "params" list
 * once into Param objects. The getters read either that list or raw ad-map entries, through
 * StringUtils or a Gson round trip. Subclasses such as AdConfig supply the reactions to view and
 * format events.
 */
package io.presage.ads;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.presage.ad.bridge.BridgeCallback;
import io.presage.model.Ad;
import io.presage.model.Param;
import io.presage.model.Viewer;
import io.presage.util.StringUtils;

import org.apache.log4j.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One ad from the server's "ad" map: its data, its params ("frame" an Ad, "zones" a list of Ad),
 * the events it fires to the callback, and what its format (through the JavaScript bridge) and
 * its view tell it.
 */
public abstract class AdData {

    private static final Logger log = Logger.getLogger(AdData.class);
    /**
     * A TypeToken keeps the List<Ad> element type, so Gson builds Ad objects for "zones" instead
     * of plain maps.
     */
    private static final Type ZONES = new TypeToken<List<Ad>>() {}.getType();

    protected final Map<String, Object> ad;
    protected final BridgeCallback callback;
    private final List<Param> params = new ArrayList<Param>();

    @SuppressWarnings("unchecked")
    protected AdData(Map<String, Object> ad, BridgeCallback callback) {
        this.ad = ad;
        this.callback = callback;
        Gson gson = new Gson();
        // "params" must be present and be a list of maps; otherwise the constructor throws.
        for (Map<String, Object> param : (List<Map<String, Object>>) ad.get("params")) {
            String name = (String) param.get("name");
            Object value = param.get("value");
            if ("frame".equals(name)) {
                // The map Gson produced is turned back into a JSON tree and read as an Ad.
                value = gson.fromJson(gson.toJsonTree(value), Ad.class);
            } else if ("zones".equals(name)) {
                value = gson.fromJson(gson.toJsonTree(value), ZONES);
            }
            params.add(new Param(name, value));
        }
    }

    /** The named param; one with a null value when the ad has none. */
    public Param getParameter(String name) {
        // Linear search, so with duplicate names the first param wins.
        for (Param param : params) {
            if (param.getName().equals(name)) {
                return param;
            }
        }
        // Callers never get null; getParam then returns null and get casts from a null value.
        return new Param(name, null);
    }

    public Object getParam(String name) {
        return getParameter(name).getValue();
    }

    public <T> T get(String name, Class<T> type) {
        return getParameter(name).cast(type);
    }

    public void fireEvent(String name) {
        log.info(String.format("Ad %s fired %s", getId(), name));
        // Without a callback, events are only logged.
        if (callback != null) {
            callback.onEvent(name);
        }
    }

    public String getId() {
        return StringUtils.asString(ad.get("id"));
    }

    public String getCampaignId() {
        return StringUtils.asString(ad.get("campaign_id"));
    }

    /**
     * Each call redoes the Gson conversion; a missing "advertiser" gives JsonNull and so a null
     * Viewer.
     */
    public Viewer getAdvertiser() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(ad.get("advertiser")), Viewer.class);
    }

    public String getLinkUrl() {
        return StringUtils.asString(ad.get("link_url"));
    }

    public String getClientTrackerPattern() {
        return StringUtils.asString(ad.get("client_tracker_pattern"));
    }

    public abstract void onShown();

    public abstract void onHidden();

    public abstract void onFormatEvent(String event);

    public abstract void onFormatError(String error, String message);

    public abstract void execute(String script);
}
