package app.sync;

/**
 * Position provider for devices without the Location API: it never has a position.
 */
public final class LocationTracker implements ItemProvider {
    public void reset() {
    }

    /**
     * Both getters return null, so callers must handle a missing position.
     */
    public LocationRecord getPrimary() {
        return null;
    }

    public LocationRecord getSecondary() {
        return null;
    }
}
