package pe.draberex.util.general;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers shared by the mail and XML packages.
 */
public class StringUtil {

    /**
     * Splits text at every delimiter. Empty tokens are kept, so "a;;b" gives "a", "", "b" and a
     * trailing delimiter gives a last empty token.
     */
    public static String[] getTokens(String text, String delimiter) {
        List tokens = new ArrayList();
        int start = 0;
        int pos;
        while ((pos = text.indexOf(delimiter, start)) >= 0) {
            tokens.add(text.substring(start, pos));
            // Skips the whole delimiter, so with ";;" as delimiter "a;;b" gives "a" and "b".
            start = pos + delimiter.length();
        }
        // The rest is always added, so text without a delimiter gives one token and "" gives [""].
        tokens.add(text.substring(start));
        return (String[]) tokens.toArray(new String[tokens.size()]);
    }

    /**
     * null becomes ""; any other text comes back as it is.
     */
    public static String blankNull(String text) {
        return text == null ? "" : text;
    }
}
