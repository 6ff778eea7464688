package io.presage.lifecycle;

import android.content.Context;

import io.presage.ads.AdData;

/**
 * An ad's view: show and hide run the subclass's onShow and onHide, which tell the ad through
 * notifyShown and notifyHidden.
 */
public abstract class AdLifecycleBase {

    protected Context context;
    protected AdData params;

    public final void init(Context context, AdData params) {
        this.context = context;
        this.params = params;
    }

    public final void show() {
        onShow();
    }

    public final void hide() {
        onHide();
    }

    protected final void notifyShown() {
        params.onShown();
    }

    protected final void notifyHidden() {
        params.onHidden();
    }

    public abstract void onShow();

    public abstract void onHide();
}
