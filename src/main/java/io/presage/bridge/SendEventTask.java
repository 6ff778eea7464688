/*
 * Callable that forwards a named event and its value to the view with the given id in the
 * registry's container.
 */
package io.presage.bridge;

import io.presage.view.AdZone;
import io.presage.view.PresageView;

import java.util.concurrent.Callable;

final class SendEventTask implements Callable {
    final ViewRegistry registry;
    final String viewId;
    final String name;
    final String value;

    SendEventTask(ViewRegistry registry, String viewId, String name, String value) {
        this.registry = registry;
        this.viewId = viewId;
        this.name = name;
        this.value = value;
    }

    @Override
    public final Object call() {
        PresageView view = this.registry.container.getView(this.viewId);
        // Only ad zones accept events, so a missing id or any other kind of view makes the call do
        // nothing.
        if (!(view == null || !(view instanceof AdZone))) {
            ((AdZone) view).sendEvent(this.name, this.value);
        }
        return null;
    }
}
