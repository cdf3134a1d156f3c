package util;

import android.text.TextUtils;

/**
 * Null-safe text and equality helpers.
 */
public final class StringUtils {
    /**
     * Equal when both are null or a.equals(b); entities compare through their own equals.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static int length(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * The number in text, or defaultValue when there is none.
     */
    public static int parseInt(String text, int defaultValue) {
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Text to show for a possibly missing name: null shows as empty.
     */
    public static String toDisplayText(String text) {
        return text == null ? "" : text;
    }
}
