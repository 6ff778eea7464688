package io.presage.action;

/**
 * An action built from a request's parameters (see ActionRegistry for the types).
 */
public abstract class Action {
    public abstract void execute();
}
