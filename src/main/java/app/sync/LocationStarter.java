package app.sync;

import javax.microedition.location.LocationProvider;

/**
 * Starts the location lookup of a LocationTracker2: the shared position is created when there is
 * none yet, then filled by a LocationUpdateListener at each report of the device's provider.
 */
final class LocationStarter implements Runnable {
    private final LocationTracker2 tracker;

    LocationStarter(LocationTracker2 tracker) {
        this.tracker = tracker;
    }

    public void run() {
        // The shared position is created only once; a later run keeps the one that exists.
        if (LocationTracker2.positionData == null) {
            LocationTracker2.positionData = new LocationRecord();
        }
        try {
            // null criteria accept any provider the device has.
            LocationProvider provider = LocationProvider.getInstance(null);
            // -1 for interval, timeout and maximum age asks for the provider's defaults.
            provider.setLocationListener(new LocationUpdateListener(tracker), -1, -1, -1);
        } catch (Exception e) {
            System.out.println("LocationStarter.run(): no location provider " + e);
        }
    }
}
