/*
 * Connects a shown ad's AdLayout to device events. start registers receivers for configuration
 * changes and system dialogs closing, plus a back-press listener. stop undoes all of it, so calls
 * must come in start/stop pairs, since unregisterReceiver throws for a receiver not registered.
 * The handler objects get this controller, and dispatchEvent posts an EventDispatcher to the main
 * thread for the layout's zones.
 */
package io.presage.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import io.presage.ads.AdData;
import io.presage.view.AdLayout;

import org.apache.log4j.Logger;

/**
 * Runs a shown ad's layout: from start to stop, a back press, an orientation change and the
 * system dialogs closing (home or recent apps) reach the ad's zones as events.
 */
public final class AdController {

    static final Logger log = Logger.getLogger(AdController.class);

    public interface OrientationListener {
        void onOrientationChanged(String orientation);
    }

    public interface SoftKeyListener {
        void onSoftKeyPressed();
    }

    final AdData params;
    final AdLayout adLayout;
    /**
     * A Configuration orientation constant captured at start, which getOrientation turns into a
     * string.
     */
    int orientation;
    OrientationListener orientationListener;
    private SoftKeyListener softKeyListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver configurationReceiver = new ConfigurationReceiver(this);
    /**
     * softKeyListener is read when the broadcast arrives, so after stop nulls it a late broadcast
     * does nothing.
     */
    private final BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) && softKeyListener != null) {
                softKeyListener.onSoftKeyPressed();
            }
        }
    };

    public AdController(AdData params, AdLayout adLayout) {
        this.params = params;
        this.adLayout = adLayout;
        // The layout gets the ad data in the constructor, before start.
        adLayout.setAdData(params);
    }

    public void start() {
        Context context = adLayout.getContext();
        // Takes the current orientation as the baseline for later configuration changes.
        orientation = context.getApplicationContext().getResources().getConfiguration().orientation;
        orientationListener = new OrientationChangeHandler(this);
        softKeyListener = new SoftKeyHandler(this);
        context.registerReceiver(configurationReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        context.registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        adLayout.setBackPressListener(new BackKeyHandler(this));
    }

    public void stop() {
        Context context = adLayout.getContext();
        context.unregisterReceiver(configurationReceiver);
        context.unregisterReceiver(systemDialogReceiver);
        adLayout.setBackPressListener(null);
        orientationListener = null;
        softKeyListener = null;
    }

    /** Delivers the event to each zone on the main thread. */
    void dispatchEvent(String channel, Object event) {
        // The zones are read now, when the event is posted, not when it runs.
        main.post(new EventDispatcher(this, adLayout.getZones(), channel, event));
    }

    String getOrientation() {
        // Any value other than landscape, including undefined, reports "portrait".
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }
}
