package io.presage.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** The value's text, or null for null. */
    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }
}
