/*
 * Wraps an org.json JSONArray with index-based access. Values enter through JsonObject.toJson and
 * leave through JsonObject.fromJson, so nested arrays and objects come back as JsonArray and
 * JsonObject. Parse and lookup failures are rethrown as AppException with the parser's message.
 */
package app.sync;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * JSON array over the org.json parser; see JsonObject for the values it takes.
 */
public final class JsonArray {

    /**
     * Package-visible so that JsonObject.toJson can unwrap this array when it is nested in another
     * value.
     */
    final JSONArray json;

    public JsonArray() {
        json = new JSONArray();
    }

    public JsonArray(String text) {
        try {
            json = new JSONArray(text);
        } catch (JSONException e) {
            throw new AppException(e.getMessage());
        }
    }

    public JsonArray(Vector values) {
        json = (JSONArray) JsonObject.toJson(values);
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public int size() {
        return json.length();
    }

    public Object get(int index) {
        try {
            // An index outside the array makes the parser throw, which surfaces as AppException.
            return JsonObject.fromJson(json.get(index));
        } catch (JSONException e) {
            throw new AppException(e.getMessage());
        }
    }

    public String getString(int index) {
        // Uses toString on whatever get returns, so a number 3 gives "3" and a JSON null gives
        // "null".
        return get(index).toString();
    }

    public String getValue(int index) {
        return getString(index);
    }

    public JsonObject getObject(int index) {
        return (JsonObject) get(index);
    }

    public JsonObject getJsonObject(int index) {
        return getObject(index);
    }

    public void set(int index, Object value) {
        // org.json pads the array with nulls when the index is past the current end.
        json.put(index, JsonObject.toJson(value));
    }

    public void add(Object value) {
        json.put(JsonObject.toJson(value));
    }

    public void put(Object value) {
        add(value);
    }

    public String toString() {
        return json.toString();
    }
}
