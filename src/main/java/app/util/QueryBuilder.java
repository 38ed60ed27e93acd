package app.util;

/**
 * Stands where the app's string decoding was: the address resources already hold plain text, so
 * the text is handed back unchanged.
 */
public class QueryBuilder {

    public static String decode(String text, String key) {
        return text;
    }
}
