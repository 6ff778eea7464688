// Stand-in for the Cast SDK's CastContext (Play services, not to be had here): one per
// application, holding the session manager of the stand-in devices.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {

    private static CastContext instance;

    private final Context appContext;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new Application (a new process of the app) gets a new context, as it would on a phone.
        if (instance == null || instance.appContext != app) {
            instance = new CastContext(app);
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
