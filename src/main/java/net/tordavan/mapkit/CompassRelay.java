/*
 * Forwards orientation sensor events to one listener at a time. start stores the listener and
 * registers this object for the default orientation sensor at UI rate; stop clears it and
 * unregisters. Events that arrive while no listener is set are dropped.
 */
package net.tordavan.mapkit;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class CompassRelay implements SensorEventListener {
    private SensorEventListener delegate = null;
    private final SensorManager sensorManager;


    public CompassRelay(SensorManager manager) {
        this.sensorManager = manager;
    }

    public final void stop() {
        this.delegate = null;
        this.sensorManager.unregisterListener(this);
    }

    public final boolean start(SensorEventListener listener) {
        Sensor sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Without an orientation sensor the earlier listener is kept and false is returned.
        if (sensor == null) {
            return false;
        }
        this.delegate = listener;
        // The listener stays stored even if registration fails.
        return this.sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (this.delegate != null) {
            this.delegate.onAccuracyChanged(sensor, accuracy);
        }
    }

    public final void onSensorChanged(SensorEvent event) {
        if (this.delegate != null) {
            this.delegate.onSensorChanged(event);
        }
    }

}
