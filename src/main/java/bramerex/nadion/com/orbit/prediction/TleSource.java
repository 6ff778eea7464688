package bramerex.nadion.com.orbit.prediction;

import bramerex.nadion.com.tle.TwoLineElements;

/**
 * The element set of one satellite, read from its three TLE lines by {@link TwoLineElements}.
 */
public class TleSource extends TwoLineElements {

    public TleSource(final String[] tle) throws IllegalArgumentException {
        super(tle);
    }
}
