/*
 * Holds an empty static method, so calling doNothing has no effect.
 */
package app.audio.dynamics;

public abstract class VoidHelper {
    public static void doNothing() {

    }
}
