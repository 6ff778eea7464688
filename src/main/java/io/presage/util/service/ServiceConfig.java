package io.presage.util.service;

/**
 * The service (as the trigger rules name it) that a flow belongs to.
 */
public final class ServiceConfig {

    private final String name;

    public ServiceConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
