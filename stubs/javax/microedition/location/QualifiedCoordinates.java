/*
 * Stand-in for JSR-179 (Location API), which no served package provides: only the members the
 * application calls. See README.md.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {
    private final float horizontalAccuracy;

    public QualifiedCoordinates(double latitude, double longitude, float altitude,
            float horizontalAccuracy) {
        super(latitude, longitude, altitude);
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}
