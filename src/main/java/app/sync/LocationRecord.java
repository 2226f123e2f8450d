/*
 * Holds one position as plain int fields and string fields, and turns it into the string table
 * that goes out with an event. The int fields start at 0 and the strings start empty until the
 * setters fill them.
 */
package app.sync;

import java.util.Hashtable;

/**
 * A position as the device reports it. Degrees are kept scaled as ints; the strings are never null.
 */
public final class LocationRecord {
    /**
     * The scale of these ints is set by whoever calls the setters; this class only stores and
     * prints them.
     */
    private int accuracy;
    private int altitude;
    private int direction;
    private int lat;
    private int lon;
    private int speed;
    /**
     * getHashtable needs these to be non-null because Hashtable refuses null values; the setters
     * store whatever they are given.
     */
    private String landmark = "";
    private String status = "";
    private String type = "";

    public int getAccuracy() { return accuracy; }
    public void setAccuracy(int accuracy) { this.accuracy = accuracy; }
    public int getAltitude() { return altitude; }
    public void setAltitude(int altitude) { this.altitude = altitude; }
    public int getDirection() { return direction; }
    public void setDirection(int direction) { this.direction = direction; }
    public int getLat() { return lat; }
    public void setLat(int lat) { this.lat = lat; }
    public int getLon() { return lon; }
    public void setLon(int lon) { this.lon = lon; }
    public int getSpeed() { return speed; }
    public void setSpeed(int speed) { this.speed = speed; }
    public String getLandmark() { return landmark; }
    public void setLandmark(String landmark) { this.landmark = landmark; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    /**
     * The position as the name/value table sent with each event.
     */
    public Hashtable getHashtable() {
        // The table always has all nine keys. Each int is written as decimal text, so a lat of
        // -1234 becomes "-1234".
        Hashtable table = new Hashtable();
        table.put("accuracy", String.valueOf(accuracy));
        table.put("altitude", String.valueOf(altitude));
        table.put("direction", String.valueOf(direction));
        table.put("lat", String.valueOf(lat));
        table.put("lon", String.valueOf(lon));
        table.put("speed", String.valueOf(speed));
        table.put("landmark", landmark);
        table.put("status", status);
        table.put("type", type);
        return table;
    }
}
