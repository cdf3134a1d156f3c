/*
 * Contract for deciding whether two objects count as equal, as each implementation defines it.
 */
package app.core;

public interface EqualityChecker {
    boolean isEqual(Object first, Object second);
}
