package app.event;

/**
 * The Bluetooth permission that autoplay on connect needs was granted (settings request 11).
 */
public class HeadsetPlugEvent {
}
