package util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionFormatter {
    /**
     * The full trace with causes, for a log line. Unlike Log.getStackTraceString it keeps
     * UnknownHostException, the usual failure of a download.
     */
    public static String format(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
