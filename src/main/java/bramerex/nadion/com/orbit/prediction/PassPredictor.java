package bramerex.nadion.com.orbit.prediction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import bramerex.nadion.com.pass.SolarCalc;
import bramerex.nadion.com.tle.TwoLineElements;

/**
 * Predicts a satellite's passes over an observer from its element set, with SGP4.
 */
public class PassPredictor {

    /** Step of the horizon search; passes shorter than this may be missed. */
    private static final long SEARCH_STEP = 60000L;
    /** Step of the samples taken within a pass. */
    private static final long PASS_STEP = 5000L;
    /** The observer is in darkness once the sun is this far below the horizon (civil dusk). */
    private static final double DARKNESS_SUN_ELEVATION = -6.0;
    /** The station's visual magnitude at 1000 km, half lit. */
    private static final double STANDARD_MAGNITUDE = -1.8;
    private static final double SUN_RADIUS = 696000.0;
    private static final double ASTRONOMICAL_UNIT = 149597870.7;
    /** WGS-72 flattening, matching the propagator's earth. */
    private static final double FLATTENING = 1.0 / 298.26;

    private final Sgp4 sgp4;
    private final ObserverLocation observer;
    private final double[] observerPosition;
    private final double sinLat, cosLat, sinLon, cosLon;

    private interface Condition {
        boolean at(long time) throws PredictionException;
    }

    public PassPredictor(TwoLineElements tle, ObserverLocation observer) throws PredictionException {
        if (tle.isDeepSpace()) {
            throw new PredictionException("Deep space element sets are not supported: " + tle);
        }
        this.sgp4 = new Sgp4(tle);
        this.observer = observer;
        double lat = Math.toRadians(observer.getLatitude());
        double lon = Math.toRadians(observer.getLongitude());
        sinLat = Math.sin(lat);
        cosLat = Math.cos(lat);
        sinLon = Math.sin(lon);
        cosLon = Math.cos(lon);
        double e2 = FLATTENING * (2.0 - FLATTENING);
        double n = Sgp4.EARTH_RADIUS / Math.sqrt(1.0 - e2 * sinLat * sinLat);
        double h = observer.getAltitude() / 1000.0;
        observerPosition = new double[] {(n + h) * cosLat * cosLon, (n + h) * cosLat * sinLon,
                (n * (1.0 - e2) + h) * sinLat};
    }

    /**
     * @param start the start of the window
     * @param hoursAhead the length of the window; a pass that starts in it is given whole
     * @param windBack when the satellite is up at the start, whether to give that pass from its
     *        beginning rather than from the start
     * @return the passes in time order
     */
    public List<Pass> getPasses(Date start, int hoursAhead, boolean windBack) throws PredictionException {
        Condition up = new Condition() {
            public boolean at(long time) throws PredictionException {
                return look(time)[0] > 0.0;
            }
        };
        long time = start.getTime();
        while (windBack && up.at(time)) {
            time -= SEARCH_STEP;
        }
        long end = start.getTime() + hoursAhead * 3600000L;
        List<Pass> passes = new ArrayList<Pass>();
        long rise = up.at(time) ? time : -1;
        for (long t = time + SEARCH_STEP; (rise >= 0 || t <= end) && t <= end + 86400000L; t += SEARCH_STEP) {
            boolean isUp = up.at(t);
            if (rise < 0 && isUp) {
                rise = edge(t - SEARCH_STEP, t, up);
            } else if (rise >= 0 && !isUp) {
                passes.add(pass(rise, edge(t - SEARCH_STEP, t, up)));
                rise = -1;
            }
        }
        return passes;
    }

    /**
     * The first moment, to the second, after {@code from} where the condition is as at {@code to}.
     */
    private long edge(long from, long to, Condition condition) throws PredictionException {
        boolean last = condition.at(to);
        while (to - from > 1000) {
            long middle = (from + to) / 2;
            if (condition.at(middle) == last) {
                to = middle;
            } else {
                from = middle;
            }
        }
        return to;
    }

    private Pass pass(long rise, long set) throws PredictionException {
        Condition visible = new Condition() {
            public boolean at(long time) throws PredictionException {
                double[] look = look(time);
                return look[0] > 0.0 && look[2] > 0.0 && isDark(time);
            }
        };
        long best = rise;
        double bestElevation = -1.0;
        long visibleStart = -1;
        long visibleEnd = -1;
        double magnitude = Double.MAX_VALUE;
        boolean wasSeen = false;
        // darkness is looked up per sample only when it changes during the pass
        boolean darkAtRise = isDark(rise);
        boolean darkAtSet = isDark(set);
        for (long t = rise, previous = rise; t <= set; previous = t, t = t == set ? set + 1 : Math.min(t + PASS_STEP, set)) {
            double[] look = look(t);
            if (look[0] > bestElevation) {
                bestElevation = look[0];
                best = t;
            }
            boolean seen = look[0] > 0.0 && look[2] > 0.0 && (darkAtRise == darkAtSet ? darkAtRise : isDark(t));
            if (seen) {
                if (visibleStart < 0) {
                    visibleStart = t == rise ? rise : edge(previous, t, visible);
                }
                visibleEnd = t;
                magnitude = Math.min(magnitude, magnitude(look));
            } else if (wasSeen) {
                visibleEnd = edge(previous, t, visible);
            }
            wasSeen = seen;
        }
        // the highest point, to a tenth of a second, around the highest sample
        double low = Math.max(rise, best - PASS_STEP);
        double high = Math.min(set, best + PASS_STEP);
        while (high - low > 100.0) {
            double third = (high - low) / 3.0;
            if (look((long) (low + third))[0] < look((long) (high - third))[0]) {
                low += third;
            } else {
                high -= third;
            }
        }
        double[] top = look((long) low);
        if (visibleStart < 0) {
            magnitude = magnitude(top);
        }
        return new Pass(new Date(rise), new Date(set), (int) Math.round(Math.toDegrees(top[0])),
                visibleStart < 0 ? null : new Date(visibleStart), visibleStart < 0 ? null : new Date(visibleEnd),
                magnitude);
    }

    private boolean isDark(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(time);
        return SolarCalc.isNight(calendar, observer.getLatitude(), observer.getLongitude(), DARKNESS_SUN_ELEVATION);
    }

    /**
     * Brightness from the range and the phase angle, for a diffusely lit sphere.
     */
    private static double magnitude(double[] look) {
        double phase = look[3];
        double lit = Math.max(Math.sin(phase) + (Math.PI - phase) * Math.cos(phase), 1.0e-3);
        return STANDARD_MAGNITUDE + 5.0 * Math.log10(look[1] / 1000.0) - 2.5 * Math.log10(lit);
    }

    /**
     * The satellite seen from the observer at a time: elevation (radians), range (km), 1 when
     * sunlit else 0, and the phase angle sun-satellite-observer (radians).
     */
    private double[] look(long time) throws PredictionException {
        double[] teme = sgp4.position((time - sgp4.epochMillis) / 60000.0);
        double jd = time / 86400000.0 + 2440587.5;
        double[] sat = earthFixed(teme, jd);
        double[] sun = earthFixed(sun(jd), jd);
        double[] toObserver = new double[3];
        double[] toSun = new double[3];
        for (int i = 0; i < 3; i++) {
            toObserver[i] = observerPosition[i] - sat[i];
            toSun[i] = sun[i] - sat[i];
        }
        double range = length(toObserver);
        double zenith = -(cosLat * cosLon * toObserver[0] + cosLat * sinLon * toObserver[1] + sinLat * toObserver[2]);
        // in the earth's umbra when the earth's disc, seen from the satellite, covers the sun's
        double earthRadius = Math.asin(Sgp4.EARTH_RADIUS / length(sat));
        double sunRadius = Math.asin(SUN_RADIUS / length(toSun));
        double[] toEarth = {-sat[0], -sat[1], -sat[2]};
        boolean eclipsed = earthRadius > sunRadius && angle(toEarth, toSun) < earthRadius - sunRadius;
        return new double[] {Math.asin(zenith / range), range, eclipsed ? 0.0 : 1.0, angle(toSun, toObserver)};
    }

    /**
     * Rotates an inertial (TEME) position into the earth-fixed frame by the Greenwich sidereal time.
     */
    private static double[] earthFixed(double[] r, double jd) {
        double t = (jd - 2451545.0) / 36525.0;
        double seconds = 67310.54841 + (876600.0 * 3600.0 + 8640184.812866) * t + 0.093104 * t * t - 6.2e-6 * t * t * t;
        double gmst = Math.toRadians(seconds / 240.0 % 360.0);
        double c = Math.cos(gmst);
        double s = Math.sin(gmst);
        return new double[] {c * r[0] + s * r[1], -s * r[0] + c * r[1], r[2]};
    }

    /**
     * The sun's position (km, equator of date) from the Astronomical Almanac's low precision formulas.
     */
    private static double[] sun(double jd) {
        double n = jd - 2451545.0;
        double meanLongitude = Math.toRadians(280.460 + 0.9856474 * n);
        double anomaly = Math.toRadians(357.528 + 0.9856003 * n);
        double longitude = meanLongitude + Math.toRadians(1.915 * Math.sin(anomaly) + 0.020 * Math.sin(2.0 * anomaly));
        double obliquity = Math.toRadians(23.439 - 0.0000004 * n);
        double distance = (1.00014 - 0.01671 * Math.cos(anomaly) - 0.00014 * Math.cos(2.0 * anomaly)) * ASTRONOMICAL_UNIT;
        return new double[] {distance * Math.cos(longitude), distance * Math.cos(obliquity) * Math.sin(longitude),
                distance * Math.sin(obliquity) * Math.sin(longitude)};
    }

    private static double length(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    private static double angle(double[] a, double[] b) {
        double cos = (a[0] * b[0] + a[1] * b[1] + a[2] * b[2]) / (length(a) * length(b));
        return Math.acos(Math.max(-1.0, Math.min(1.0, cos)));
    }
}
