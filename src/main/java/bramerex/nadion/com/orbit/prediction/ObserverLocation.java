package bramerex.nadion.com.orbit.prediction;

/**
 * A place on the ground: latitude and longitude in degrees, altitude in metres.
 */
public class ObserverLocation {

    private final double latitude;
    private final double longitude;
    private final double altitude;

    public ObserverLocation(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
