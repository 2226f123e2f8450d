/*
 * Stand-in for JSR-179 (Location API), which no served package provides: only the members the
 * application calls. See README.md.
 */
package javax.microedition.location;

public class Location {
    private final QualifiedCoordinates coordinates;
    private final float speed;

    protected Location(QualifiedCoordinates coordinates, float speed) {
        this.coordinates = coordinates;
        this.speed = speed;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public float getSpeed() {
        return speed;
    }
}
