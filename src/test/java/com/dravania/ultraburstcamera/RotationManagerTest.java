/*
 * Feeds one RotationManager a run of accelerometer events and checks the rotation it reports after
 * each, so every expectation depends on the readings before it.
 */
package com.dravania.ultraburstcamera;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import com.dravania.ultraburstcamera.platform.RotationManager;
import com.dravania.ultraburstcamera.platform.RotationManager.Rotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RotationManagerTest {

	@Test
	public void gravityAboveNineOnOneAxisDecidesTheTurn() {
		RotationManager manager = new RotationManager(RuntimeEnvironment.getApplication());
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		float[][] readings = { { 9.5f, 0, 0 }, { 0, -9.5f, 0 }, { -9.5f, 0, 0 }, { 0, 0, -9.5f },
				{ 9.5f, 0, 0 }, { 0, 9.5f, 0 }, { 9.5f, 0, 0 }, { 0, 0, 9.5f }, { -9.5f, 0, 0 }, { 6, 6, 0 } };
		// Positive x gives R_270, negative x R_90, negative y R_180, positive y and either z
		// reading R_0; the last reading, 6 on x and y, has no axis above nine and keeps the R_90
		// left by the reading before it.
		Rotation[] expected = { Rotation.R_270, Rotation.R_180, Rotation.R_90, Rotation.R_0,
				Rotation.R_270, Rotation.R_0, Rotation.R_270, Rotation.R_0, Rotation.R_90, Rotation.R_90 };
		for (int i = 0; i < readings.length; i++) {
			manager.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(readings[i]).build());
			assertEquals("reading " + i, expected[i], manager.getRotation());
		}
	}
}
