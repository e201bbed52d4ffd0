/*
 * While started, receives rotation-vector events at game rate and turns each into pitch and roll.
 * It passes listeners the offset from an origin taken from the first reading after construction or
 * reset. start and stop each tell every listener the new running state, and calling either again
 * in the same state does nothing.
 */
package sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Turns the device's rotation into translations for the parallax background: each reading is
 * handed to the listeners as the change in pitch and roll since the last reset, in degrees.
 */
public class SensorTranslationUpdater implements SensorEventListener {
    public interface OnTranslationListener {
        void onTranslationChanged(float[] values);

        void onSensorStateChanged(boolean running);
    }

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final ArrayList<OnTranslationListener> listeners = new ArrayList<>();
    /**
     * Reused across events: a 3x3 rotation matrix, then azimuth, pitch and roll in radians.
     */
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    private float[] origin;
    private boolean running;

    public SensorTranslationUpdater(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // With no sensor service or no rotation-vector sensor, sensor stays null and start returns
        // without notifying listeners.
        sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) : null;
    }

    public void addListener(OnTranslationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (running || sensor == null) {
            return;
        }
        // If registration fails, running stays false and listeners are told false.
        running = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        for (OnTranslationListener l : listeners) {
            l.onSensorStateChanged(running);
        }
    }

    public void stop() {
        if (!running) {
            return;
        }
        sensorManager.unregisterListener(this);
        running = false;
        for (OnTranslationListener l : listeners) {
            l.onSensorStateChanged(false);
        }
    }

    /**
     * The next reading becomes the rest position.
     */
    public void reset() {
        origin = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        float pitch = (float) Math.toDegrees(orientation[1]);
        float roll = (float) Math.toDegrees(orientation[2]);
        if (origin == null) {
            origin = new float[]{pitch, roll};
        }
        // Roll offset first, pitch offset second. With origin pitch 10 and roll -5, a reading of
        // pitch 12 and roll 0 gives {5, 2}.
        float[] translation = {roll - origin[1], pitch - origin[0]};
        for (OnTranslationListener l : listeners) {
            l.onTranslationChanged(translation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
