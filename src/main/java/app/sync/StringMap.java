/*
 * Wraps a raw Hashtable for string names and values; get casts back, and Hashtable throws on null
 * names or values.
 */
package app.sync;

import java.util.Hashtable;

final class StringMap {

    private Hashtable map = new Hashtable();

    public final void put(String name, String value) {
        map.put(name, value);
    }

    public final String get(String name) {
        return (String)(map.get(name));
    }

    public final String toString() {
        return map.toString();
    }
}
