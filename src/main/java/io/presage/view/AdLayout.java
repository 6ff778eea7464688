/*
 * Holds an ad's views in a FrameLayout, indexes them by name and treats web zones specially. Each
 * added zone is remembered in insertion order and attached to this layout and the current AdData,
 * which makes it load its page. setAdData must therefore come before zones are added. The layout
 * takes focus when attached or displayed, so the back key passes through dispatchKeyEvent to the
 * listener.
 */
package io.presage.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import io.presage.ads.AdData;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The container of an ad's views. It keeps the focus so that the back key reaches its listener.
 * Its web zones get the ad's JavaScript bridge and a view registry over this container.
 */
public class AdLayout extends FrameLayout {

    public interface BackPressListener {
        void onBackPressed();
    }

    /**
     * Insertion order matters: loadUrl targets the first zone added.
     */
    private final Set<AdZone> zones = new LinkedHashSet<AdZone>();
    /**
     * A second view with the same name replaces the earlier map entry, though both stay children
     * of the layout.
     */
    private final Map<String, PresageView> views = new HashMap<String, PresageView>();
    private BackPressListener backPressListener;
    /**
     * Read when a zone is attached, so a zone added before this is set gets null.
     */
    private AdData adData;

    public AdLayout(Context context) {
        super(context);
        // Without being focusable the layout could not take focus, and key events would not reach
        // it.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public void setBackPressListener(BackPressListener listener) {
        this.backPressListener = listener;
    }

    public void addZone(AdZone zone) {
        addAdView(zone);
    }

    public void addAdView(PresageView view) {
        addView((View) view);
        views.put(view.getName(), view);
        if (view instanceof AdZone) {
            zones.add((AdZone) view);
            ((AdZone) view).attach(this, adData);
        }
    }

    public PresageView getView(String name) {
        return views.get(name);
    }

    public Set<AdZone> getZones() {
        // A copy, so callers cannot change the zone set.
        return new LinkedHashSet<AdZone>(zones);
    }

    /** Loads the url in the first web zone (the format's). */
    public void loadUrl(String url) {
        if (!zones.isEmpty()) {
            zones.iterator().next().loadUrl(url);
        }
    }

    public void clearCache() {
        for (AdZone zone : zones) {
            zone.clearCache(true);
        }
    }

    public void display() {
        setVisibility(VISIBLE);
        requestFocus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key's down and up events are both consumed, but the listener runs only on up,
        // so one press calls it once; with no listener the key goes through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backPressListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backPressListener.onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
