/*
 * Callable that passes its URL to the registry's container to load when called; it returns null
 * and yields nothing else.
 */
package io.presage.bridge;

import java.util.concurrent.Callable;

final class LoadUrlTask implements Callable {
    final ViewRegistry registry;
    final String url;

    LoadUrlTask(ViewRegistry registry, String url) {
        this.registry = registry;
        this.url = url;
    }

    @Override
    public final Object call() {
        this.registry.container.loadUrl(this.url);
        return null;
    }
}
