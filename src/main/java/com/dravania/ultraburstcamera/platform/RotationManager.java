/*
 * Listens to the accelerometer at game rate and keeps the latest coarse device rotation, which
 * getRotation reads. The constructor registers the listener and release unregisters it. A reading
 * changes the rotation only when gravity lies mostly along one axis, beyond 9 in either direction;
 * otherwise the last value stays.
 */
package com.dravania.ultraburstcamera.platform;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class RotationManager implements SensorEventListener {

	public enum Rotation {
		R_0, R_90, R_180, R_270;
	}

	private float x, y, z;

	private SensorManager sm;

	/**
	 * Starts at R_0 until the first strong reading arrives.
	 */
	private Rotation rotation = Rotation.R_0;

	public RotationManager(Context context) {
		try {
			sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		} catch (Exception e) {

		}
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public Rotation getRotation() {
		return rotation;
	}

	/**
	 * Stops the accelerometer readings; the owner calls this when it is destroyed.
	 */
	public void release() {
		sm.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (sm) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				x = event.values[0];
				y = event.values[1];
				z = event.values[2];
				// Checks run z, then x, then y, so lying flat wins; for example x=9.5 gives R_270
				// and y=-9.5 gives R_180.
				if (z > 9) {
					rotation = Rotation.R_0;
				} else if (z < -9) {
					// up side down
					rotation = Rotation.R_0;
				} else if (x > 9) {
					rotation = Rotation.R_270;
				} else if (x < -9) {
					rotation = Rotation.R_90;
				} else if (y > 9) {
					rotation = Rotation.R_0;
				} else if (y < -9) {
					rotation = Rotation.R_180;
				}
				return;
			}
		}
	}
}
