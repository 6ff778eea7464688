package bramerex.nadion.com.tle;

import java.io.Serializable;

/**
 * Immutable parsed TLE. Every field, including the radian values and the deep-space flag, is fixed
 * once in the constructor.
 */
public class TwoLineElements implements Serializable {

    private static final long serialVersionUID = 716922882884628016L;

    private final int catalogNumber;
    private final int epochYear;
    private final int elementNumber;
    private final int revolutionNumber;
    private final double epoch;
    private final double epochDay;
    private final double inclination;
    private final double raan;
    private final double eccentricity;
    private final double argumentOfPerigee;
    private final double meanAnomaly;
    private final double meanMotion;
    private final double meanMotionDot;
    private final double meanMotionDdot;
    private final double bstar;
    private final String name;
    private final boolean deepSpace;
    private final double inclinationRadians;
    private final double raanRadians;
    private final double eccentricityValue;
    private final double argPerigeeRadians;
    private final double meanAnomalyRadians;
    private final double meanMotionRadians;
    private final double meanMotionDotRadians;

    /**
     * Constructs TLE from 3 SGP file lines
     *
     * @param tle
     *            a three line string array containing a TLE
     * @throws IllegalArgumentException
     */
    public TwoLineElements(final String[] tle) throws IllegalArgumentException {

        // Null and wrong-length arrays are rejected before any substring call, so callers get
        // IllegalArgumentException here rather than a NullPointerException further on.
        if (tle == null)
            throw new IllegalArgumentException("TLE was null");
        if (tle.length != 3)
            throw new IllegalArgumentException("TLE had " + tle.length + " elements");

        // check that all lines are good
        for (int i = 0; i < tle.length; i++)
            checkLine(i, tle[i]);

        // parse the names
        this.catalogNumber = Integer.parseInt(tle[1].substring(2, 7).trim());
        // Fields are read by fixed column. A line shorter than the highest column read (68) throws
        // StringIndexOutOfBoundsException, and a malformed number throws NumberFormatException;
        // neither is caught here.
        this.name = tle[0].trim();
        this.elementNumber = Integer.parseInt(tle[1].substring(64, 68).trim());
        this.epochYear = Integer.parseInt(tle[1].substring(18, 20).trim());
        this.epochDay = Double.parseDouble(tle[1].substring(20, 32));
        this.inclination = Double.parseDouble(tle[2].substring(8, 16));
        this.raan = Double.parseDouble(tle[2].substring(17, 25)); // Right ascension of ascending node [W]
        // The eccentricity column has an implied leading decimal point, so "0006703" becomes
        // 0.0006703.
        this.eccentricity = 1.0E-7 * Double.parseDouble(tle[2].substring(26, 33));
        this.argumentOfPerigee = Double.parseDouble(tle[2].substring(34, 42)); // [w]
        this.meanAnomaly = Double.parseDouble(tle[2].substring(43, 51)); // [M]
        this.meanMotion = Double.parseDouble(tle[2].substring(52, 63)); // [N]
        this.meanMotionDot = Double.parseDouble(tle[1].substring(33, 43));
        // Mantissa with an implied decimal, plus a single exponent digit that always divides. For
        // example, " 12345" with "4" gives 1.0E-5 * 12345 / 10^4 = 1.2345E-5. Column 50 is not
        // read.
        this.meanMotionDdot = 1.0E-5 * Double.parseDouble(tle[1].substring(44, 50))
                / Math.pow(10.0, Double.parseDouble(tle[1].substring(51, 52)));
        this.bstar = 1.0E-5 * Double.parseDouble(tle[1].substring(53, 59)) / Math.pow(10.0, Double.parseDouble(tle[1].substring(60, 61)));
        this.revolutionNumber = Integer.parseInt(tle[2].substring(63, 68).trim());

        // Packs the epoch as YYDDD.DDDDDDD, so year 8 and day 264.51782528 give 8264.51782528. The
        // year stays two-digit, with no century.
        this.epoch = 1000.0 * getEpochYear() + getEpochDay();
        // degrees to radians
        this.inclinationRadians = this.inclination * 0.0174532925199433;
        this.argPerigeeRadians = this.argumentOfPerigee * 0.0174532925199433;
        this.raanRadians = this.raan * 0.0174532925199433;
        this.meanAnomalyRadians = this.meanAnomaly * 0.0174532925199433;
        // getEccentricity returns this copy, which always equals eccentricity.
        this.eccentricityValue = this.eccentricity;
        // revolutions per day to radians per minute (2*pi / 1440^2, times 1440)
        this.meanMotionRadians = this.meanMotion * 3.0300855069346e-06 * 1440.0;
        // Only the 1440-squared factor is applied here; unlike meanMotion, this value gets no
        // extra * 1440.
        this.meanMotionDotRadians = 3.0300855069346e-06 * this.meanMotionDot;

        // recover the original mean motion and semi-major axis from the elements
        final double semiMajorAxisSGP4 = Math.pow(0.0743669161 / this.meanMotionRadians, 0.6666666666666666);
        final double cosinc = Math.cos(inclinationRadians);
        final double delta = (cosinc * cosinc * 3.0 - 1.0) * 0.00081196185
                / Math.pow(1.0 - this.eccentricityValue * this.eccentricityValue, 1.5);
        final double delta1 = delta / (semiMajorAxisSGP4 * semiMajorAxisSGP4);
        final double a0 = semiMajorAxisSGP4 * (1.0 - delta1 * (0.3333333333333333 + (1.654320987654321 * delta1 + 1.0) * delta1));

        // orbital period in days; 225 minutes or longer counts as deep space
        this.deepSpace = 6.283185307179586 / (this.meanMotionRadians / (delta / (a0 * a0) + 1.0)) / 1440.0 >= 0.15625;
    }

    /**
     * @param number
     *            The placement of this line within the TLE
     * @param line
     *            containing the TLE data
     * @throws IllegalArgumentException
     */
    private void checkLine(int number, String line) throws IllegalArgumentException {

        if (line == null)
            throw new IllegalArgumentException(errorMessage(number, "was null"));
        if (line.length() == 0)
            throw new IllegalArgumentException(errorMessage(number, "was zero length"));
    }

    /**
     * Prints more human-readable error
     */
    private String errorMessage(int number, String message) {
        return "TLE line[" + number + "] " + message;
    }

    /**
     * @return YY portion of the YYDDD.DDDDDDD TLE epoch
     */
    public int getEpochYear() {
        return epochYear;
    }

    /**
     * @return DDD.DDDDDDD portion of the YYDDD.DDDDDDD TLE epoch
     */
    public double getEpochDay() {
        return epochDay;
    }

    /**
     * @return B* is the drag term, or radiation pressure coefficient, in units
     *         of earth radii.
     */
    public double getBStar() {
        return bstar;
    }

    /**
     * @return True if the orbital period is 225 minutes or longer.
     */
    public boolean isDeepSpace() {
        return deepSpace;
    }

    /**
     * @return Orbit eccentricity
     */
    public double getEccentricity() {
        return eccentricityValue;
    }

    /**
     * @return Get the epoch of the TLE
     */
    public double getEpoch() {
        return epoch;
    }

    /**
     * @return get the orientation of the ellipse in the orbital plane, expressed
     *         in the direction of motion (counterclockwise for prograde orbits,
     *         clockwise for retrograde orbits), within the range [0,2π[ rad.
     */
    public double getArgPerigeeRadians() {
        return argPerigeeRadians;
    }

    /**
     * @return The inclination in radians
     */
    public double getInclinationRadians() {
        return inclinationRadians;
    }

    /**
     * @return The mean anomaly in radians
     */
    public double getMeanAnomalyRadians() {
        return meanAnomalyRadians;
    }

    /**
     * @return The mean rate of change of the mean anomaly.
     */
    public double getMeanMotionRadians() {
        synchronized (this) {
            return meanMotionRadians;
        }
    }

    /**
     * @return Longitude of the ascending node expressed in radians. This is the
     *         right ascension of the ascending node relative to the reference
     *         direction, the vernal equinox that is, the angle from the vernal
     *         equinox to the point where the orbit crosses the Equator going
     *         north.
     */
    public double getRaanRadians() {
        return raanRadians;
    }

    @Override
    public String toString() {
        return name;
    }
}
