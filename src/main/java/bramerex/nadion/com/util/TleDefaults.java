package bramerex.nadion.com.util;

/**
 * The station's element set used while preferences tle_line_1..3 hold none. These lines are made
 * up in the shape of the station's orbit (epoch 6 December 2026), not a published element set.
 */
public class TleDefaults {

    public static final String[] lines = {
            "ISS (ZARYA)",
            "1 25544U 98067A   26340.50000000  .00012000  00000-0  22000-3 0  9990",
            "2 25544  51.6350 120.0000 0004000  60.0000 300.0000 15.50000000582330"
    };
}
