package bramerex.nadion.com.orbit.prediction;

import java.util.Date;

/**
 * One pass of the satellite over the observer's horizon.
 */
public class Pass {

    private final Date startTime;
    private final Date endTime;
    private final int maxElevation;
    private final Date visibleStartTime;
    private final Date visibleEndTime;
    private final double magnitude;

    Pass(Date startTime, Date endTime, int maxElevation, Date visibleStartTime, Date visibleEndTime,
         double magnitude) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.maxElevation = maxElevation;
        this.visibleStartTime = visibleStartTime;
        this.visibleEndTime = visibleEndTime;
        this.magnitude = magnitude;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * @return the highest elevation above the horizon, in whole degrees
     */
    public int getMaxElevation() {
        return maxElevation;
    }

    /**
     * @return true when part of the pass can be seen: the observer in darkness, the satellite lit
     */
    public boolean isVisible() {
        return visibleStartTime != null;
    }

    /**
     * @return the start of the part that can be seen, or null when none can
     */
    public Date getVisibleStartTime() {
        return visibleStartTime;
    }

    /**
     * @return the end of the part that can be seen, or null when none can
     */
    public Date getVisibleEndTime() {
        return visibleEndTime;
    }

    /**
     * @return the brightest visual magnitude while seen, or at the highest point when never seen
     */
    public double getMagnitude() {
        return magnitude;
    }
}
