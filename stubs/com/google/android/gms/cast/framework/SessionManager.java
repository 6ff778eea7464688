// Stand-in for the Cast SDK's SessionManager (Play services, not to be had here). There is no
// device discovery: a caller connects a stand-in device by name with startSession, and the
// registered listeners are called as they would be for a real device.
package com.google.android.gms.cast.framework;

import android.util.Log;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {

    private final Map<SessionManagerListener<?>, Class<?>> listeners = new LinkedHashMap<>();
    private CastSession currentSession;
    private int sessionCount;

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        listeners.put(listener, sessionClass);
    }

    public <T> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /** Connects the stand-in device with this name, ending any session that is running. */
    public void startSession(String deviceName) {
        if (currentSession != null) {
            endCurrentSession(true);
        }
        CastSession session = new CastSession(new CastDevice(deviceName));
        Log.d("SessionManager", "connecting to " + deviceName);
        for (SessionManagerListener<CastSession> l : listenersFor(session)) {
            l.onSessionStarting(session);
        }
        session.connected = true;
        currentSession = session;
        String sessionId = "session-" + (++sessionCount);
        for (SessionManagerListener<CastSession> l : listenersFor(session)) {
            l.onSessionStarted(session, sessionId);
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> l : listenersFor(session)) {
            l.onSessionEnding(session);
        }
        if (stopCasting) {
            session.getRemoteMediaClient().stop();
        }
        session.connected = false;
        currentSession = null;
        for (SessionManagerListener<CastSession> l : listenersFor(session)) {
            l.onSessionEnded(session, 0);
        }
    }

    @SuppressWarnings("unchecked")
    private List<SessionManagerListener<CastSession>> listenersFor(CastSession session) {
        List<SessionManagerListener<CastSession>> matching = new ArrayList<>();
        for (Map.Entry<SessionManagerListener<?>, Class<?>> e : listeners.entrySet()) {
            if (e.getValue().isInstance(session)) {
                matching.add((SessionManagerListener<CastSession>) e.getKey());
            }
        }
        return matching;
    }
}
