/*
 * Static sun-position helpers. julianDay and calendarFromJulian convert between a Calendar instant
 * and a Julian date. sunriseAndSunset uses them to estimate the day's rise and set with the
 * sunrise equation, and isNight compares a time against that pair. The arithmetic is done in UTC,
 * and results are converted back to a local zone at the end.
 */
package bramerex.nadion.com.pass;

import java.util.Calendar;
import java.util.TimeZone;

public class SolarCalc
{
	/**
	 * Converts to UTC first, then counts months from March so that leap days fall at the end of
	 * the count. For 2000-01-01 12:00 UTC, a is 1, year becomes 6799 and month 10, the integer day
	 * is 2451545 and the hour term is 0, giving 2451545.0. Julian days start at noon, hence hour -
	 * 12. Seconds count, but milliseconds are dropped.
	 */
	public static double julianDay(Calendar date)
	{
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(date.getTimeInMillis());
		int year = utc.get(Calendar.YEAR);
		int month = utc.get(Calendar.MONTH) + 1;
		int day = utc.get(Calendar.DAY_OF_MONTH);
		int a = (14 - month) / 12;
		year = year + 4800 - a;
		month = month + (12 * a) - 3;
		int julianDay = day + ((153 * month + 2) / 5) + (365 * year) + (year / 4) - (year / 100) + (year / 400) - 32045;
		int hour = utc.get(Calendar.HOUR_OF_DAY);
		int minute = utc.get(Calendar.MINUTE);
		int second = utc.get(Calendar.SECOND);
		return julianDay + ((hour - 12.0) / 24.0) + (minute / 1440.0) + (second / 86400.0);
	}

	/**
	 * Adding 0.5 moves the day boundary from noon to midnight before truncating. Tracing 2451545.0
	 * gives z 2451545, m 10, day 0, year 2000 and month 0, so the day + 1 below yields 1 January
	 * 2000. The day fraction of 0.5 gives 12:00. The result is in the device's default time zone.
	 */
	public static Calendar calendarFromJulian(double julianDate)
	{
		// split the day number into 400-year, 100-year, 4-year and 1-year cycles counted from March
		int z = (int)(julianDate + 0.5);
		int a = z + 32044;
		int fourCenturies = a / 146097;
		int daysInFourCenturies = a % 146097;
		int centuries = (daysInFourCenturies / 36524 + 1) * 3 / 4;
		int daysInCentury = daysInFourCenturies - 36524 * centuries;
		int fourYears = daysInCentury / 1461;
		int daysInFourYears = daysInCentury % 1461;
		int years = (daysInFourYears / 365 + 1) * 3 / 4;
		int dayOfYear = daysInFourYears - years * 365;
		int m = (dayOfYear * 5 + 308) / 153 - 2;
		int day = dayOfYear - (m + 4) * 153 / 5 + 122;
		int year = fourCenturies * 400 + centuries * 100 + fourYears * 4 + years - 4800 + (m + 2) / 12;
		// Already zero-based like Calendar.MONTH, so it is set without adjustment.
		int month = (m + 2) % 12;

		double dayFraction = julianDate + 0.5 - z;
		int hour = (int)(dayFraction * 24.0);
		int minute = (int)((dayFraction * 24.0 - hour) * 60.0);

		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.set(Calendar.YEAR, year);
		utc.set(Calendar.MONTH, month);
		utc.set(Calendar.DAY_OF_MONTH, day + 1);
		utc.set(Calendar.HOUR_OF_DAY, hour);
		utc.set(Calendar.MINUTE, minute);
		// Seconds are what remains after whole hours and minutes, rounded; the default lenient
		// Calendar carries a rounded 60 into the next minute.
		utc.set(Calendar.SECOND, (int)(dayFraction * 24.0 * 3600.0 - (hour * 3600 + minute * 60) + 0.5));
		utc.set(Calendar.MILLISECOND, 0);

		Calendar local = Calendar.getInstance();
		local.setTimeInMillis(utc.getTimeInMillis());

		return local;
	}

	/**
	 * Longitude is negated for the formula's west-positive convention. The altitude argument is
	 * used as the sun's elevation angle in degrees at rise and set. n is the day count from the
	 * J2000 epoch 2451545.0, and jStar is that day's approximate mean solar noon.
	 */
	public static Calendar[] sunriseAndSunset(Calendar date, double latitude, double longitude, double altitude)
	{
		double latitudeInRadians = Math.toRadians(latitude);
		longitude = -longitude;
		double altitudeCorrection = altitude;

		double julianDate = julianDay(date);

		double n = Math.round(julianDate - 2451545.0 - 0.0009 - longitude / 360.0);
		double jStar = 2451545.0009 + longitude / 360.0 + n;

		// solar mean anomaly (in degrees):
		double M = (357.5291 + 0.98560028 * (jStar - 2451545)) % 360;
		double Mrad = Math.toRadians(M);

		// equation of the center
		double C = 1.9148 * Math.sin(Mrad) + 0.0200 * Math.sin(2 * Mrad) + 0.0003 * Math.sin(3 * Mrad);

		// ecliptic longitude (in degrees)
		double lambda = (C + (Math.toDegrees(Mrad) + 102.9372) + 180.0) % 360;
		double lambdaRad = Math.toRadians(lambda);

		// solar transit
		double jTransit = jStar + 0.0053 * Math.sin(Mrad) - 0.0069 * Math.sin(2 * lambdaRad);

		// declination of the sun
		double delta = Math.asin(Math.sin(lambdaRad) * Math.sin(Math.toRadians(23.439)));

		// hour angle
		double H = Math.acos((Math.sin(Math.toRadians(altitudeCorrection)) - Math.sin(latitudeInRadians) * Math.sin(delta)) / (Math.cos(latitudeInRadians) * Math.cos(delta)));
		// NaN means the acos argument fell outside [-1, 1]: the sun never reaches the given
		// elevation that day, so no pair is returned.
		if (Double.isNaN(H))
		{
			return null;
		}
		else
		{
			double jSet = (Math.toDegrees(H) + longitude) / 360.0 + n + 0.0053 * Math.sin(Mrad) - 0.0069 * Math.sin(2 * lambdaRad) + 2451545.0009;
			// Rise is placed symmetrically to set around the solar transit.
			double jRise = jTransit - (jSet - jTransit);

			Calendar sunrise = calendarFromJulian(jRise);
			Calendar sunset = calendarFromJulian(jSet);
			// Both times are returned in the time zone of the date passed in.
			Calendar retSunrise = Calendar.getInstance(date.getTimeZone());
			retSunrise.setTimeInMillis(sunrise.getTimeInMillis());
			Calendar retSunset = Calendar.getInstance(date.getTimeZone());
			retSunset.setTimeInMillis(sunset.getTimeInMillis());

			return new Calendar[] { retSunrise, retSunset };
		}
	}

	public static boolean isNight(Calendar time, double latitude, double longitude, double altitude)
	{
		Calendar[] sunriseAndSunset = sunriseAndSunset(time, latitude, longitude, altitude);
		if (sunriseAndSunset == null)
		{
			// polar day or night: decide by season, October to March being the north's winter
			int month = time.get(Calendar.MONTH);
			// Latitude 0 falls to the southern branch.
			boolean isNorthernHemisphere = latitude > 0;
			if (isNorthernHemisphere)
			{
				return month < Calendar.APRIL || month > Calendar.SEPTEMBER;
			}
			else
			{
				return month >= Calendar.APRIL && month <= Calendar.SEPTEMBER;
			}
		}
		else
		{
			Calendar sunrise = sunriseAndSunset[0];
			Calendar sunset = sunriseAndSunset[1];
			// Only the rise and set of the computed day are compared, so the answer depends on
			// which day julianDay rounded to.
			return time.before(sunrise) || time.after(sunset);
		}
	}


}
