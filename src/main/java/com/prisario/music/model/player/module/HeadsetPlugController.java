/*
 * Pauses or starts playback when wired headsets or Bluetooth audio devices come and go. A single
 * receiver is registered on the application context for headset-plug and A2DP connection
 * broadcasts. For each broadcast, onReceive checks the user preferences and the playing state of
 * AudioController before calling pause or play. The registered flag makes repeated register or
 * unregister calls do nothing. handlePlugged unregisters and registers again.
 */
package com.prisario.music.model.player.module;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.core.AudioController;
import app.effect.MediaSessionManager;
import app.settings2.MusicPreferences;
import util.AppContext;
import util.Logger;
import util.ResourceUtil;

/**
 * Follows wired headsets and Bluetooth audio devices while the app is alive: unplugging pauses,
 * plugging in plays, each as its setting allows; a car's Bluetooth is told to the media session.
 */
public class HeadsetPlugController extends BroadcastReceiver {
    private static HeadsetPlugController instance;

    /**
     * Guards against a second registration, and against unregistering a receiver that is not
     * registered, which Android rejects with an exception.
     */
    private boolean registered;

    public static HeadsetPlugController getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugController.class) {
                if (instance == null) instance = new HeadsetPlugController();
            }
        }
        return instance;
    }

    public void register() {
        if (registered) return;
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        ResourceUtil.registerReceiver(AppContext.getInstance().getApplication(), this, filter, true);
    }

    public void unregister() {
        if (!registered) return;
        registered = false;
        AppContext.getInstance().getApplication().unregisterReceiver(this);
    }

    /**
     * Registers again, so that Bluetooth connections are followed once the permission for them
     * has been given.
     */
    public void handlePlugged() {
        unregister();
        register();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The registration itself brings the last plug state; only changes count.
        if (isInitialStickyBroadcast()) return;
        MusicPreferences preferences = MusicPreferences.getInstance();
        AudioController controller = AudioController.getInstance();
        if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // The headset extra "state" is 1 when plugged in and 0 when unplugged. A missing extra
            // counts as unplugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            // Pause is called only while playing, and play only while not playing, so a state that
            // already matches is left alone.
            if (!plugged && preferences.isHeadsetOutStop() && controller.isPlaying()) controller.pause();
            else if (plugged && preferences.isHeadsetInPlay() && !controller.isPlaying()) controller.play();
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // A missing state extra counts as disconnected.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            // Connecting and disconnecting states are ignored, so each connection or disconnection
            // acts once.
            if (state != BluetoothProfile.STATE_CONNECTED && state != BluetoothProfile.STATE_DISCONNECTED) return;
            boolean connected = state == BluetoothProfile.STATE_CONNECTED;
            // A car device is reported on both connect and disconnect, before any pause or play.
            if (isCar((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                MediaSessionManager.getInstance().setCarBluetoothConnected(connected);
            }
            if (!connected && preferences.isBluetoothAutoStop() && controller.isPlaying()) controller.pause();
            else if (connected && preferences.isBluetoothAutoStart() && !controller.isPlaying()) controller.play();
        }
    }

    private static boolean isCar(BluetoothDevice device) {
        try {
            BluetoothClass bluetoothClass = device == null ? null : device.getBluetoothClass();
            if (bluetoothClass == null) return false;
            int deviceClass = bluetoothClass.getDeviceClass();
            // Car audio and hands-free devices both count as a car.
            return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE;
        } catch (SecurityException e) {
            // Without the Bluetooth permission the device class cannot be read.
            Logger.error("HeadsetPlugController", e);
            // When the class cannot be read, the device is treated as not a car.
            return false;
        }
    }
}
