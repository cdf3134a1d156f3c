package app.event;

/**
 * A headset or Bluetooth audio device was connected.
 */
public class HeadsetPlugEvent {
}
