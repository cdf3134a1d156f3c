/*
 * Skips to the next track when the phone is shaken during playback. setEnabled registers this
 * singleton with the accelerometer, and onSensorChanged then checks each reading against a
 * threshold that setShakeLevel derives. The constructor only loads the saved level, so nothing is
 * sensed until setEnabled(true).
 */
package app.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.settings2.MusicPreferences;
import util.AppContext;

/**
 * Shake to change track: while enabled, a shake of the phone during playback skips to the next
 * track. The shake level (0..1) is the sensitivity: at 1 a light shake is enough.
 */
public class LoudnessManager implements SensorEventListener {
    /**
     * The threshold in m/s² above gravity: 30 at shake level 0, 10 at level 1.
     */
    private static final float STRONGEST = 30f;
    private static final float LIGHTEST = 10f;
    /**
     * One shake shakes for a while; it counts once.
     */
    private static final long QUIET_MILLIS = 1000;

    private static LoudnessManager instance;

    private boolean enabled;
    private float threshold;
    private long lastShake;

    private LoudnessManager() {
        setShakeLevel(MusicPreferences.getInstance().getShakeLevel());
    }

    public static LoudnessManager getInstance() {
        if (instance == null) {
            synchronized (LoudnessManager.class) {
                if (instance == null) instance = new LoudnessManager();
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        // A repeated call with the same value does nothing.
        if (this.enabled == enabled) return;
        SensorManager sensorManager = (SensorManager) AppContext.getInstance().getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) return;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (enabled && sensor != null) {
            // Stays false if registration fails, so a later call tries again.
            this.enabled = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        } else if (!enabled) {
            this.enabled = false;
            sensorManager.unregisterListener(this);
        }
    }

    public void setShakeLevel(float level) {
        // Level is clamped first: 0.5 gives 30 + (10 - 30) * 0.5 = 20, and 1.4 gives 10.
        threshold = STRONGEST + (LIGHTEST - STRONGEST) * Math.max(0f, Math.min(1f, level));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // At rest this is about 0: a reading of (0, 0, 39.8) gives 39.8 - 9.8 = 30.
        float force = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        if (force > threshold && now - lastShake > QUIET_MILLIS) {
            lastShake = now;
            // A shake while paused still restarts the quiet time.
            if (AudioController.getInstance().isPlaying()) AudioController.getInstance().next();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
