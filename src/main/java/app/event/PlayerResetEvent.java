package app.event;

/**
 * The lock-screen player was set up again (ScreenLockManager.init) after its setting changed;
 * the settings screen re-reads the switch.
 */
public class PlayerResetEvent {
}
