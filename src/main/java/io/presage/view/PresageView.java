package io.presage.view;

/**
 * A view an ad's layout holds, found by its name.
 */
public interface PresageView {
    String getName();
}
