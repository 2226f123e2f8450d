/*
 * Stand-in for JSR-179 (Location API), which no served package provides: only the members the
 * application calls. See README.md.
 */
package javax.microedition.location;

public class Coordinates {
    private final double latitude;
    private final double longitude;
    private final float altitude;

    /**
     * Unlike JSR-179, this stub does not reject an out-of-range latitude or longitude.
     */
    public Coordinates(double latitude, double longitude, float altitude) {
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

    public float getAltitude() {
        return altitude;
    }
}
