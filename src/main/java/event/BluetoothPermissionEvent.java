package event;

/**
 * The Bluetooth-connect permission request (code 11) came back; settings re-check the Bluetooth
 * auto-start switch.
 */
public class BluetoothPermissionEvent {
}
