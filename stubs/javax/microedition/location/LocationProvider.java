/*
 * Stand-in for JSR-179 (Location API), which no served package provides. It is a GPS device
 * stand-in: it reports the position it is given in the system property gps.position as
 * "latitude,longitude[,altitude[,accuracy[,speed]]]" (degrees, metres, m/s), read afresh at every
 * report, and reports nothing while the property is not set. See README.md.
 */
package javax.microedition.location;

public class LocationProvider implements Runnable {
    private LocationListener listener;
    private int interval;

    protected LocationProvider() {
    }

    /**
     * This stub ignores the criteria and always returns a new provider, whereas JSR-179 may return
     * null when no provider meets them.
     */
    public static LocationProvider getInstance(Criteria criteria) {
        return new LocationProvider();
    }

    /**
     * Reports to the listener every interval seconds; -1 asks for the default of one second.
     */
    public void setLocationListener(LocationListener listener, int interval, int timeout,
            int maxAge) {
        this.listener = listener;
        this.interval = interval > 0 ? interval : 1;
        Thread reporter = new Thread(this, "gps");
        reporter.setDaemon(true);
        reporter.start();
    }

    public void run() {
        while (listener != null) {
            String position = System.getProperty("gps.position");
            if (position != null) {
                String[] parts = position.split(",");
                float[] values = new float[5];
                for (int i = 2; i < parts.length && i < values.length; i++) {
                    values[i] = Float.parseFloat(parts[i].trim());
                }
                listener.locationUpdated(this, new Location(new QualifiedCoordinates(
                        Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                        values[2], values[3]), values[4]));
            }
            try {
                Thread.sleep(interval * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
