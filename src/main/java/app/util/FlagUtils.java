package app.util;

/**
 * Bit-flag helpers for int flag sets.
 */
public final class FlagUtils {
    /**
     * True when every bit of flag is set in flags.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    public static int addFlag(int flags, int... added) {
        for (int flag : added) {
            flags |= flag;
        }
        return flags;
    }

    public static int removeFlag(int flags, int flag) {
        return flags & ~flag;
    }
}
