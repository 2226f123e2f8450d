package app.sync;

/**
 * Unchecked failure of the application's data handling, such as JSON that cannot be read.
 */
public final class AppException extends RuntimeException {
    public AppException(String message) {
        // JsonObject and JsonArray pass only the parser's message, with no cause.
        super(message);
    }
}
