/*
 * Turns one element set into a near-earth propagator. The constructor works out the epoch in UTC
 * milliseconds and every coefficient that does not depend on time, and keeps them in final fields.
 * position(tsince) reads those fields and works through secular drag and gravity, the long period
 * terms, Kepler's equation and the short period terms to a TEME position. Distances are in earth
 * radii throughout and are scaled to kilometres only in the last step; time is in minutes from the
 * epoch. The object never changes after construction, so repeated position calls do not depend on
 * each other.
 */
package bramerex.nadion.com.orbit.prediction;

import java.util.Calendar;
import java.util.TimeZone;

import bramerex.nadion.com.tle.TwoLineElements;

/**
 * The SGP4 near-earth model of Spacetrack Report #3 with WGS-72 constants. Positions are in the
 * TEME frame, in kilometres.
 */
class Sgp4 {

    static final double EARTH_RADIUS = 6378.135;
    private static final double XKE = 0.0743669161;
    private static final double CK2 = 5.413080e-4;
    private static final double CK4 = 0.62098875e-6;
    private static final double A3OVK2 = 2.53881e-6 / CK2;
    private static final double TWO_PI = 2.0 * Math.PI;

    /** Epoch of the element set, in milliseconds since 1970 UTC. */
    final long epochMillis;
    /**
     * Mean elements of the set as read, angles in radians, kept for the time-dependent steps in
     * position.
     */
    private final double xmo, omegao, xnodeo, xincl, eo, bstar;
    private final double xnodp, aodp, eta, c1, c4, c5, d2, d3, d4, t2cof, t3cof, t4cof, t5cof;
    private final double xmdot, omgdot, xnodot, omgcof, xmcof, xnodcf, delmo, sinmo;
    private final double cosio, sinio, x3thm1, x1mth2, x7thm1, xlcof, aycof;
    /**
     * Chosen once here; position uses it to skip the higher-order drag terms and the d2 to t5cof
     * coefficients.
     */
    private final boolean simple;

    Sgp4(TwoLineElements tle) {
        // Two-digit epoch years below 57 count from 2000 and the rest from 1900.
        int year = tle.getEpochYear() < 57 ? 2000 + tle.getEpochYear() : 1900 + tle.getEpochYear();
        Calendar yearStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the hour, minute, second and millisecond fields; without it the current
        // time of day would be added to the epoch.
        yearStart.clear();
        yearStart.set(year, Calendar.JANUARY, 1);
        // Epoch day 1.0 is midnight at the start of January 1, hence the minus one; for example,
        // day 1.5 adds 43,200,000 ms to the start of the year.
        epochMillis = yearStart.getTimeInMillis() + Math.round((tle.getEpochDay() - 1.0) * 86400000.0);

        xmo = tle.getMeanAnomalyRadians();
        omegao = tle.getArgPerigeeRadians();
        xnodeo = tle.getRaanRadians();
        xincl = tle.getInclinationRadians();
        eo = tle.getEccentricity();
        bstar = tle.getBStar();
        double xno = tle.getMeanMotionRadians();

        // recover the original mean motion (xnodp) and semi-major axis (aodp)
        double a1 = Math.pow(XKE / xno, 2.0 / 3.0);
        cosio = Math.cos(xincl);
        double theta2 = cosio * cosio;
        x3thm1 = 3.0 * theta2 - 1.0;
        double betao2 = 1.0 - eo * eo;
        // Semi-major axes here are in earth radii, so a low orbit gives an aodp a little above 1.
        double betao = Math.sqrt(betao2);
        double del1 = 1.5 * CK2 * x3thm1 / (a1 * a1 * betao * betao2);
        double ao = a1 * (1.0 - del1 * (1.0 / 3.0 + del1 * (1.0 + 134.0 / 81.0 * del1)));
        double delo = 1.5 * CK2 * x3thm1 / (ao * ao * betao * betao2);
        xnodp = xno / (1.0 + delo);
        aodp = ao / (1.0 - delo);

        // perigee below 220 km: the drag terms are truncated
        simple = aodp * (1.0 - eo) < 220.0 / EARTH_RADIUS + 1.0;

        // s4 and qoms24 depend on the perigee height
        double s4 = 1.0 + 78.0 / EARTH_RADIUS;
        double qoms24 = Math.pow(42.0 / EARTH_RADIUS, 4);
        // Perigee height in km. For example, aodp * (1 - eo) = 1.02 gives about 127.6 km, so s4
        // becomes 49.6 km and qoms24 is taken from 70.4 km; at 98 km or below, s4 is fixed at 20
        // km.
        double perigee = (aodp * (1.0 - eo) - 1.0) * EARTH_RADIUS;
        if (perigee < 156.0) {
            s4 = perigee <= 98.0 ? 20.0 : perigee - 78.0;
            qoms24 = Math.pow((120.0 - s4) / EARTH_RADIUS, 4);
            s4 = s4 / EARTH_RADIUS + 1.0;
        }
        double pinvsq = 1.0 / (aodp * aodp * betao2 * betao2);
        double tsi = 1.0 / (aodp - s4);
        eta = aodp * eo * tsi;
        double etasq = eta * eta;
        double eeta = eo * eta;
        // The absolute value keeps the base positive for the 3.5 power in coef1 even when eta
        // exceeds 1.
        double psisq = Math.abs(1.0 - etasq);
        double coef = qoms24 * Math.pow(tsi, 4);
        double coef1 = coef / Math.pow(psisq, 3.5);
        double c2 = coef1 * xnodp * (aodp * (1.0 + 1.5 * etasq + eeta * (4.0 + etasq))
                + 0.75 * CK2 * tsi / psisq * x3thm1 * (8.0 + 3.0 * etasq * (8.0 + etasq)));
        c1 = bstar * c2;
        sinio = Math.sin(xincl);
        // For near-circular orbits (eo at most 1e-4) c3, and xmcof below, are set to zero rather
        // than divided by eo or eeta.
        double c3 = eo > 1.0e-4 ? coef * tsi * A3OVK2 * xnodp * sinio / eo : 0.0;
        x1mth2 = 1.0 - theta2;
        c4 = 2.0 * xnodp * coef1 * aodp * betao2 * (eta * (2.0 + 0.5 * etasq) + eo * (0.5 + 2.0 * etasq)
                - 2.0 * CK2 * tsi / (aodp * psisq) * (-3.0 * x3thm1 * (1.0 - 2.0 * eeta + etasq * (1.5 - 0.5 * eeta))
                + 0.75 * x1mth2 * (2.0 * etasq - eeta * (1.0 + etasq)) * Math.cos(2.0 * omegao)));
        c5 = 2.0 * coef1 * aodp * betao2 * (1.0 + 2.75 * (etasq + eeta) + eeta * etasq);

        // secular rates of the mean anomaly, perigee and node
        double theta4 = theta2 * theta2;
        double temp1 = 3.0 * CK2 * pinvsq * xnodp;
        double temp2 = temp1 * CK2 * pinvsq;
        double temp3 = 1.25 * CK4 * pinvsq * pinvsq * xnodp;
        xmdot = xnodp + 0.5 * temp1 * betao * x3thm1 + 0.0625 * temp2 * betao * (13.0 - 78.0 * theta2 + 137.0 * theta4);
        omgdot = -0.5 * temp1 * (1.0 - 5.0 * theta2) + 0.0625 * temp2 * (7.0 - 114.0 * theta2 + 395.0 * theta4)
                + temp3 * (3.0 - 36.0 * theta2 + 49.0 * theta4);
        double xhdot1 = -temp1 * cosio;
        xnodot = xhdot1 + (0.5 * temp2 * (4.0 - 19.0 * theta2) + 2.0 * temp3 * (3.0 - 7.0 * theta2)) * cosio;
        omgcof = bstar * c3 * Math.cos(omegao);
        xmcof = eo > 1.0e-4 ? -2.0 / 3.0 * coef * bstar / eeta : 0.0;
        xnodcf = 3.5 * betao2 * xhdot1 * c1;
        t2cof = 1.5 * c1;
        // the divisor 1 + cos(i) is kept off zero for an inclination of 180 degrees
        xlcof = 0.125 * A3OVK2 * sinio * (3.0 + 5.0 * cosio) / Math.max(1.0 + cosio, 1.5e-12);
        aycof = 0.25 * A3OVK2 * sinio;
        // Values at the epoch, subtracted in position so that the delm and c5 terms are zero at
        // tsince = 0.
        delmo = Math.pow(1.0 + eta * Math.cos(xmo), 3);
        sinmo = Math.sin(xmo);
        x7thm1 = 7.0 * theta2 - 1.0;

        double c1sq = c1 * c1;
        // d2 to t5cof are read only in the non-simple branch of position; t2cof is used in both.
        d2 = 4.0 * aodp * tsi * c1sq;
        double temp = d2 * tsi * c1 / 3.0;
        d3 = (17.0 * aodp + s4) * temp;
        d4 = 0.5 * temp * aodp * tsi * (221.0 * aodp + 31.0 * s4) * c1;
        t3cof = d2 + 2.0 * c1sq;
        t4cof = 0.25 * (3.0 * d3 + c1 * (12.0 * d2 + 10.0 * c1sq));
        t5cof = 0.2 * (3.0 * d4 + 12.0 * c1 * d3 + 6.0 * d2 * d2 + 15.0 * c1sq * (2.0 * d2 + c1sq));
    }

    /**
     * @param tsince minutes since the epoch
     * @return the position x, y, z in kilometres (TEME)
     * @throws PredictionException when the orbit has decayed at that time
     */
    double[] position(double tsince) throws PredictionException {
        // secular gravity and atmospheric drag
        double xmdf = xmo + xmdot * tsince;
        double omgadf = omegao + omgdot * tsince;
        double xnoddf = xnodeo + xnodot * tsince;
        double omega = omgadf;
        double xmp = xmdf;
        double tsq = tsince * tsince;
        double xnode = xnoddf + xnodcf * tsq;
        double tempa = 1.0 - c1 * tsince;
        double tempe = bstar * c4 * tsince;
        double templ = t2cof * tsq;
        // Orbits with a higher perigee also get the perigee and anomaly corrections and the cubic
        // and quartic drag terms.
        if (!simple) {
            double delomg = omgcof * tsince;
            double delm = xmcof * (Math.pow(1.0 + eta * Math.cos(xmdf), 3) - delmo);
            xmp = xmdf + delomg + delm;
            omega = omgadf - delomg - delm;
            double tcube = tsq * tsince;
            double tfour = tsince * tcube;
            tempa = tempa - d2 * tsq - d3 * tcube - d4 * tfour;
            tempe = tempe + bstar * c5 * (Math.sin(xmp) - sinmo);
            templ = templ + t3cof * tcube + tfour * (t4cof + tsince * t5cof);
        }
        double a = aodp * tempa * tempa;
        double e = eo - tempe;
        // a below 0.95 earth radii or an eccentricity outside the accepted range means drag has
        // taken the orbit down, so no position is given.
        if (e >= 1.0 || e < -0.001 || a < 0.95) {
            throw new PredictionException("The orbit has decayed " + tsince + " minutes after the epoch");
        }
        // A small negative eccentricity that passed the check, down to -0.001, is raised to 1e-6
        // before the square root of 1 - e².
        e = Math.max(e, 1.0e-6);
        double xl = xmp + omega + xnode + xnodp * templ;
        double beta = Math.sqrt(1.0 - e * e);

        // long period periodics
        double axn = e * Math.cos(omega);
        double temp = 1.0 / (a * beta * beta);
        double xlt = xl + temp * xlcof * axn;
        double ayn = e * Math.sin(omega) + temp * aycof;

        // Kepler's equation
        double capu = (xlt - xnode) % TWO_PI;
        double epw = capu;
        double sinepw = 0.0, cosepw = 0.0, ecose = 0.0, esine = 0.0;
        // At most ten Newton steps, ending once a step is 1e-12 or less; the sine, cosine, ecose
        // and esine used afterwards are those of the last angle evaluated.
        for (int i = 0; i < 10; i++) {
            sinepw = Math.sin(epw);
            cosepw = Math.cos(epw);
            ecose = axn * cosepw + ayn * sinepw;
            esine = axn * sinepw - ayn * cosepw;
            double next = epw + (capu - epw + esine) / (1.0 - ecose);
            if (Math.abs(next - epw) <= 1.0e-12) {
                break;
            }
            epw = next;
        }

        // short period preliminary quantities
        double elsq = axn * axn + ayn * ayn;
        double pl = a * (1.0 - elsq);
        double r = a * (1.0 - ecose);
        double betal = Math.sqrt(1.0 - elsq);
        double temp3 = 1.0 / (1.0 + betal);
        double cosu = a / r * (cosepw - axn + ayn * esine * temp3);
        double sinu = a / r * (sinepw - ayn - axn * esine * temp3);
        // atan2 recovers the argument of latitude from both components, so the quadrant is kept.
        double u = Math.atan2(sinu, cosu);
        double sin2u = 2.0 * sinu * cosu;
        double cos2u = 2.0 * cosu * cosu - 1.0;
        double temp1 = CK2 / pl;
        double temp2 = temp1 / pl;

        // short periodics
        double rk = r * (1.0 - 1.5 * temp2 * betal * x3thm1) + 0.5 * temp1 * x1mth2 * cos2u;
        double uk = u - 0.25 * temp2 * x7thm1 * sin2u;
        double xnodek = xnode + 1.5 * temp2 * cosio * sin2u;
        double xinck = xincl + 1.5 * temp2 * cosio * sinio * cos2u;
        // A corrected radius below one earth radius puts the satellite under the surface.
        if (rk < 1.0) {
            throw new PredictionException("The orbit has decayed " + tsince + " minutes after the epoch");
        }

        // orientation
        double sinuk = Math.sin(uk);
        double cosuk = Math.cos(uk);
        double sinik = Math.sin(xinck);
        double cosik = Math.cos(xinck);
        double sinnok = Math.sin(xnodek);
        double cosnok = Math.cos(xnodek);
        double xmx = -sinnok * cosik;
        double xmy = cosnok * cosik;
        // The only conversion from earth radii to kilometres.
        rk *= EARTH_RADIUS;
        // The unit vector from the corrected node, inclination and argument of latitude, scaled by
        // the radius, gives the TEME x, y and z.
        return new double[] {
                rk * (xmx * sinuk + cosnok * cosuk),
                rk * (xmy * sinuk + sinnok * cosuk),
                rk * sinik * sinuk };
    }
}
