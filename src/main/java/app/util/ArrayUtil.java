package app.util;

public final class ArrayUtil {
    /**
     * Position of value in array, or -1 when it is not there.
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }
}
