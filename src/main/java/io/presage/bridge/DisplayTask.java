/*
 * Callable that asks the registry's container to display its content when called; the null result
 * carries nothing.
 */
package io.presage.bridge;

import java.util.concurrent.Callable;

final class DisplayTask implements Callable {
    final ViewRegistry registry;

    DisplayTask(ViewRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final Object call() {
        this.registry.container.display();
        return null;
    }
}
