package app.sync;

import java.util.Vector;

/**
 * The character table blocks an invoice printer is sent before the text of a language. The
 * project holds no table data, so no block is sent and the printer keeps its built-in table.
 */
final class EncodedTables {
    static Vector getTablesFor(String language) {
        // Always a new empty Vector, for any language, null included.
        return new Vector();
    }
}
