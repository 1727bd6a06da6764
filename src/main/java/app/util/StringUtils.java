/*
 * Stateless string helpers.
 */
package app.util;

public class StringUtils {

    /**
     * Each part goes through StringBuilder.append(Object), so null parts appear as "null":
     * concat(1, "a", null) gives "1anull".
     */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Returns the text as it is; the privacy message passed in is already readable.
     */
    public static String transform(String text) {
        return text;
    }
}
