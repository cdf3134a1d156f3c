package event;

/**
 * The lock-screen setting changed.
 */
public class LockScreenChangedEvent {
}
