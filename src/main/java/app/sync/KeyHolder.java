package app.sync;

/**
 * Holds the key string it is given.
 */
final class KeyHolder {
    private final String key;

    KeyHolder(String key) {
        // Stored as given, null included.
        this.key = key;
    }
}
