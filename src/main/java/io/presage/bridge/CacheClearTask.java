/*
 * Callable that clears the cache of the registry's container when called and returns null, since
 * only the side effect matters.
 */
package io.presage.bridge;

import java.util.concurrent.Callable;

final class CacheClearTask implements Callable {
    final ViewRegistry registry;

    CacheClearTask(ViewRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final Object call() {
        this.registry.container.clearCache();
        return null;
    }
}
