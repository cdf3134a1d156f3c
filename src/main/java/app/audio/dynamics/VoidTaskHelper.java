/*
 * Holds an empty static doNothing method that does no work when called.
 */
package app.audio.dynamics;

public abstract class VoidTaskHelper {
    public static void doNothing() {

    }
}
