package app.sync;

public interface BiStringFunction
{
    /**
     * Merges an incoming string into an existing one; how they are merged is up to the
     * implementation.
     */
    String combine(String input, String incoming);
}
