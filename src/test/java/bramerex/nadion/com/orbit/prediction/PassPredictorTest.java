/*
 * Tests the orbit code: SGP4 positions against a published verification case, refusal of elements
 * with a 12-hour period, and whether pass visibility agrees with the sun's depth at the observer.
 * dark() is the independent darkness check, calling SolarCalc at the same coordinates as the
 * observer.
 */
package bramerex.nadion.com.orbit.prediction;

import bramerex.nadion.com.pass.SolarCalc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PassPredictorTest {

    /** Vallado's SGP4 verification case 00005 (Revisiting Spacetrack Report #3), km in TEME. */
    @Test
    public void sgp4MatchesThePublishedCase() throws Exception {
        Sgp4 sgp4 = new Sgp4(new TleSource(new String[] {"00005",
                "1 00005U 58002B   00179.78495062  .00000023  00000-0  28098-4 0  4753",
                "2 00005  34.2682 348.7242 1859667 331.7664  19.3264 10.82419157413667"}));
        // Positions at 0 and 4320 minutes after epoch, as in the case; a tolerance of 1e-3 km
        // allows a metre per axis.
        assertArrayEquals(new double[] {7022.46529266, -1400.08296755, 0.03995155}, sgp4.position(0), 1e-3);
        assertArrayEquals(new double[] {-9060.47373569, 4658.70952502, 813.68673153}, sgp4.position(4320), 1e-3);
    }

    @Test(expected = PredictionException.class)
    public void deepSpaceElementsAreRefused() throws Exception {
        // Only the mean motion differs from the case above: 2 revolutions a day gives a 720-minute
        // period, in the range SGP4 treats as deep space (225 minutes or more).
        new PassPredictor(new TleSource(new String[] {"12 h orbit",
                "1 00005U 58002B   00179.78495062  .00000023  00000-0  28098-4 0  4753",
                "2 00005  34.2682 348.7242 1859667 331.7664  19.3264 02.00000000413667"}),
                new ObserverLocation(0, 0, 0));
    }

    @Test
    public void passesAreSeenOnlyFromDarkness() throws Exception {
        PassPredictor predictor = new PassPredictor(new TleSource(new String[] {"ISS",
                "1 25544U 98067A   26340.50000000  .00012000  00000-0  22000-3 0  9990",
                "2 25544  51.6350 120.0000 0004000  60.0000 300.0000 15.50000000582330"}), new ObserverLocation(40, -75, 0));
        // 2026-12-07 00:00 UTC: at night the station is in the earth's shadow but for two passes
        // before dawn, which it leaves during the passes.
        List<Pass> passes = predictor.getPasses(new Date(1796601600000L), 24, false);
        boolean seen = false;
        boolean daylight = false;
        boolean shadow = false;
        // Each pass falls into one case: both ends in daylight, not visible though in darkness
        // (counted as shadow only if both ends are dark), or visible. A pass with one end dark
        // that is not visible sets no flag.
        for (Pass pass : passes) {
            if (!dark(pass.getStartTime()) && !dark(pass.getEndTime())) {
                daylight = true;
                assertFalse(pass.isVisible());
                assertNull(pass.getVisibleStartTime());
            } else if (!pass.isVisible()) {
                shadow |= dark(pass.getStartTime()) && dark(pass.getEndTime());
            } else {
                seen = true;
                // The visible window must lie inside the pass, have positive length, and start and
                // end in darkness.
                assertFalse(pass.getVisibleStartTime().before(pass.getStartTime()));
                assertTrue(pass.getVisibleStartTime().before(pass.getVisibleEndTime()));
                assertFalse(pass.getVisibleEndTime().after(pass.getEndTime()));
                assertTrue(dark(pass.getVisibleStartTime()) && dark(pass.getVisibleEndTime()));
            }
        }
        assertTrue(seen && daylight && shadow);
    }

    private static boolean dark(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return SolarCalc.isNight(calendar, 40, -75, -6);
    }
}
