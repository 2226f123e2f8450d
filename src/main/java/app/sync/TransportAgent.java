package app.sync;

/**
 * A blocking call: the reply is returned, not delivered later.
 */
public interface TransportAgent
{
    /**
     * Sends a message to the server in the given charset and returns the server's reply.
     */
    String sendMessage(String message, String charset);
}
