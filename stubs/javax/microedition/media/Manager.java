/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager, placed ahead of it on the class
 * path: MicroEmulator's createPlayer(String) returns null, this one hands a "capture://" locator to
 * the camera stand-in (stub.camera.CameraPlayer) and returns null for any other, as MicroEmulator
 * does. Only the member the application calls. See README.md.
 */
package javax.microedition.media;

import stub.camera.CameraPlayer;

public final class Manager {
    /**
     * JSR-135 throws MediaException for a locator it cannot play; this returns null.
     */
    public static Player createPlayer(String locator) throws MediaException {
        if (locator != null && locator.startsWith("capture://")) {
            return new CameraPlayer(locator);
        }
        return null;
    }
}
