package util;

public final class ClassUtils {
    /**
     * True when the named class exists and is base or extends it.
     */
    public static boolean isSubclassOf(String className, Class<?> base) {
        try {
            return base.isAssignableFrom(Class.forName(className, false, ClassUtils.class.getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
