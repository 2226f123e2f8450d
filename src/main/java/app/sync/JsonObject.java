/*
 * Wraps an org.json JSONObject so the rest of the application can work with Hashtable, Vector and
 * Enumeration. toJson converts values on the way in, recursing into tables and vectors, and
 * fromJson wraps nested parser objects on the way out. JsonArray shares these two converters, so
 * both classes read and write values the same way.
 */
package app.sync;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object over the org.json parser. Hashtables, Vectors and the Json classes given as values
 * are written as JSON objects and arrays; a parse or lookup failure is an AppException.
 */
public final class JsonObject {

    /**
     * Package-visible so that toJson can unwrap this object when it is nested in another value.
     */
    final JSONObject json;

    public JsonObject() {
        json = new JSONObject();
    }

    public JsonObject(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new AppException(e.getMessage());
        }
    }

    public JsonObject(Hashtable table) {
        json = (JSONObject) toJson(table);
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    /**
     * The value under key as it was parsed: a String, a number, a JsonObject or a JsonArray.
     */
    public <T> T get(String key) {
        try {
            // The cast to T is unchecked here, so a wrong type fails with ClassCastException at
            // the caller. A missing key becomes AppException.
            return (T) fromJson(json.get(key));
        } catch (JSONException e) {
            throw new AppException(e.getMessage());
        }
    }

    public String getString(String key) {
        return get(key).toString();
    }

    public int getInt(String key) {
        // Parses the value's text, so both 5 and "5" give 5, while a parsed 5.0 gives "5.0" and
        // throws NumberFormatException rather than AppException.
        return Integer.parseInt(getString(key));
    }

    public JsonObject getObject(String key) {
        return (JsonObject) get(key);
    }

    public JsonArray getArray(String key) {
        return (JsonArray) get(key);
    }

    public boolean has(String key) {
        return json.has(key);
    }

    public void put(String key, Object value) {
        // Going through toJson turns null into JSONObject.NULL, so the key is stored with a null
        // value instead of being removed.
        json.put(key, toJson(value));
    }

    public Enumeration keys() {
        // Adapts the parser's Iterator to the Enumeration that callers use; the order is whatever
        // the underlying map yields.
        final Iterator keys = json.keys();
        return new Enumeration() {
            public boolean hasMoreElements() {
                return keys.hasNext();
            }

            public Object nextElement() {
                return keys.next();
            }
        };
    }

    public String toString() {
        return json.toString();
    }

    /**
     * Wrappers are unwrapped without copying, so the stored structure stays shared with the
     * wrapper. Hashtable keys are written with toString, and values are converted recursively. For
     * example, a table of 1 mapped to a Vector holding "a" becomes {"1":["a"]}. Any other value,
     * null aside, is passed through unchanged.
     */
    static Object toJson(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).json;
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).json;
        }
        if (value instanceof Hashtable) {
            JSONObject object = new JSONObject();
            Enumeration keys = ((Hashtable) value).keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                object.put(key.toString(), toJson(((Hashtable) value).get(key)));
            }
            return object;
        }
        if (value instanceof Vector) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < ((Vector) value).size(); i++) {
                array.put(toJson(((Vector) value).elementAt(i)));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }

    /**
     * Anything that is not an object or an array is returned as parsed, JSONObject.NULL included.
     */
    static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        return value;
    }
}
