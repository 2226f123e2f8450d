package app.sync;

/**
 * Unchecked failure to exchange a request with the server.
 */
public final class TransportException extends RuntimeException {
    /**
     * Being unchecked, it passes through methods that do not declare it.
     */
    public TransportException(String message) {
        super(message);
    }
}
