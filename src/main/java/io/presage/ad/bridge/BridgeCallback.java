package io.presage.ad.bridge;

/**
 * Told about the events an ad fires ("shown", "hidden", the format's own events).
 */
public interface BridgeCallback {
    void onEvent(String name);
}
