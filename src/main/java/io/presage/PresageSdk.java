package io.presage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import io.presage.model.LogsConfig;
import io.presage.sdk.controller.SdkController;

/**
 * The SDK's state. The host gives it a Context first; its own thread runs what is posted to it
 * while the SDK is not killed.
 */
public final class PresageSdk {

    private static PresageSdk instance;

    private Context context;
    private SdkController sdkController;
    private LogsConfig logsConfig;
    private HandlerThread thread;
    private Handler handler;
    private String id;
    private boolean interstitialPredicted;
    private boolean postitialPredicted;

    private PresageSdk() {
    }

    public static synchronized PresageSdk getInstance() {
        if (instance == null) {
            instance = new PresageSdk();
        }
        return instance;
    }

    /** The host's call: the SDK works in this context, with the state stored there. */
    public void setContext(Context context) {
        this.context = context;
        this.sdkController = new SdkController(context);
        this.logsConfig = null;
        this.sdkController.refreshState();
    }

    public Context getContext() {
        return context;
    }

    public SdkController getSdkController() {
        return sdkController;
    }

    public synchronized LogsConfig getLogsConfig() {
        if (logsConfig == null) {
            logsConfig = new LogsConfig(context);
        }
        return logsConfig;
    }

    /** Runs the task on the SDK's thread; a killed SDK runs nothing. */
    public synchronized void post(Runnable task) {
        if (!sdkController.isRunning()) {
            return;
        }
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("PresageSdk");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(task);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setInterstitialPredicted(boolean predicted) {
        this.interstitialPredicted = predicted;
    }

    public boolean isInterstitialPredicted() {
        return interstitialPredicted;
    }

    public void setPostitialPredicted(boolean predicted) {
        this.postitialPredicted = predicted;
    }
}
