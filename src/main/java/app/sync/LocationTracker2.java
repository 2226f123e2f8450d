package app.sync;

import javax.microedition.location.LocationProvider;

/**
 * LocationTracker2 starts a background location lookup and hands out the last
 * known position, which is used for events.
 */

public final class LocationTracker2 implements ItemProvider {

	/**
	 * This is one static field shared by all instances. It stays null until something sets it, so
	 * both getters can return null.
	 */
	public static LocationRecord positionData = null;

	private LocationProvider provider = null;

	/**
	 * The lookup runs on its own thread so the constructor returns at once.
	 */
	public LocationTracker2() {

		final LocationStarter locationStarter = new LocationStarter(this);
		final Thread thread = new Thread(locationStarter);
		thread.start();

	}

	public final LocationRecord getPrimary() {

		return positionData;
	}

	public final void reset() {

	}

	public final LocationRecord getSecondary() {

		return positionData;
	}
}
