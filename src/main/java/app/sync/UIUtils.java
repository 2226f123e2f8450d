package app.sync;

import java.util.Vector;

/**
 * Text helpers for printing and for the scanner field.
 */
public final class UIUtils {
    /**
     * Splits the text at each new line; the new lines are not kept.
     */
    public static String[] breakIntoLines(String text) {
        Vector lines = new Vector();
        Tokenizer tokens = new Tokenizer(text, "\n");
        while (tokens.hasMoreElements()) {
            lines.addElement(tokens.nextElement());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Counts every comma, quoted or not; "a,b,c" gives 2, and null text throws
     * NullPointerException.
     */
    public static int countCommas(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ',') {
                count++;
            }
        }
        return count;
    }
}
