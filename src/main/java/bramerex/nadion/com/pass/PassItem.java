/*
 * Immutable holder of one pass row's display texts and visibility flag, set once in the
 * constructor and read through getters.
 */
package bramerex.nadion.com.pass;

/**
 * One row of the passes list, with its texts already formatted. The row does not show the magnitude.
 */
public class PassItem {

    private final String date;
    private final String startTime;
    private final String finishTime;
    private final String maxElevation;
    private final boolean visible;

    /**
     * Values are stored as given, with no null or format checks, so callers must pass texts that
     * are ready to show.
     */
    public PassItem(String date, String startTime, String finishTime, String maxElevation, boolean visible,
                    double magnitude) {
        this.date = date;
        this.startTime = startTime;
        this.finishTime = finishTime;
        this.maxElevation = maxElevation;
        this.visible = visible;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getMaxElevation() {
        return maxElevation;
    }

    public boolean isVisible() {
        return visible;
    }
}
