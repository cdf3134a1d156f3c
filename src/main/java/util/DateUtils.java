package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    /**
     * Formats a time in milliseconds; a null pattern gives the date alone.
     */
    public static String format(long timeMillis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.getDefault());
        return format.format(new Date(timeMillis));
    }
}
