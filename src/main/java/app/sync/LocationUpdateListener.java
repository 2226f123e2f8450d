/*
 * Receives location updates and copies each valid fix into the static positionData of
 * LocationTracker2, which other code reads as the current position; provider state changes are
 * ignored.
 */
package app.sync;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

final class LocationUpdateListener implements LocationListener {
	
	LocationUpdateListener(LocationTracker2 tracker) {}
	
	private QualifiedCoordinates coordinates = null;
	
	@Override
	public void locationUpdated(LocationProvider provider, Location location) {
		// update the shared position data
		coordinates = location.getQualifiedCoordinates();
		// An invalid location has no coordinates; the last position is kept.
		if (coordinates == null) {
			return;
		}
		// Degrees are scaled by 6E06 and truncated to int, so a latitude of 1.5 is stored as
		// 9000000.
		double latitude = coordinates.getLatitude() * 6E06;
		double longitude = coordinates.getLongitude() * 6E06;
		LocationTracker2.positionData.setLat((int)latitude);
		LocationTracker2.positionData.setLon((int)longitude);
		// Accuracy, speed and altitude are truncated to whole units, and status and type are set
		// to fixed values on every valid update.
		LocationTracker2.positionData.setAccuracy((int)coordinates.getHorizontalAccuracy());
		LocationTracker2.positionData.setSpeed((int)location.getSpeed());
		LocationTracker2.positionData.setStatus("OK");						
		LocationTracker2.positionData.setType("0");						
		LocationTracker2.positionData.setAltitude((int)coordinates.getAltitude());
	}

	@Override
	public void providerStateChanged(LocationProvider provider, int newState) {
		
	}
}
