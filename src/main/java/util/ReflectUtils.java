package util;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /**
     * A new object of the named class through its no-argument constructor; null for no name.
     */
    public static Object newInstance(String className) throws ReflectiveOperationException {
        if (className == null || className.isEmpty()) {
            return null;
        }
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
