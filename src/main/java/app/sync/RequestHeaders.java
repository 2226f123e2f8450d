package app.sync;

import java.util.Hashtable;

/**
 * Static helper for request headers.
 */
public final class RequestHeaders {

    // Adds the default request headers to the given table.

    public static Hashtable addDefaults(Hashtable headers) {
        headers.put("pId", "1.0");
        headers.put("cVer", "1.0");

        return headers;
    }
}
