package bramerex.nadion.com.player_regular.callback;

/**
 * Receives the title, the loading state and show or hide events for a view.
 */
public interface ViewCallback {
    /**
     * Sets the title to view.
     *
     * @param title The title.
     */
    void setTitle(final String title);

    /**
     * Sets loading view state.
     *
     * @param isLoading Sets if view is loading or not.
     */
    void setLoading(boolean isLoading);

    void onShow();
    void onHide();

}
