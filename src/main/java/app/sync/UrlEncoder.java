package app.sync;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Form URL encoding of request parameters.
 */
public final class UrlEncoder {
    public static String encode(String text, String charset) throws UnsupportedEncodingException {
        // Spaces become '+', as in form encoding; an unknown charset throws.
        return URLEncoder.encode(text, charset);
    }
}
