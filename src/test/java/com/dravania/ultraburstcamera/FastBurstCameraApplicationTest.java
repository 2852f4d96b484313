/*
 * Checks how the application picks the preview size from the stored preference and which sizes it
 * offers. The default shadow camera supports 320x240 and 640x480.
 */
package com.dravania.ultraburstcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.dravania.ultraburstcamera.platform.FastBurstCameraApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FastBurstCameraApplicationTest {

	private final FastBurstCameraApplication app = (FastBurstCameraApplication) RuntimeEnvironment.getApplication();

	/**
	 * Writes the preference, then reads it back through getSelectedSize as WxH.
	 */
	private String selected(Camera camera, String stored) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("resolutionPref", stored).commit();
		Camera.Size size = app.getSelectedSize(camera);
		return size.width + "x" + size.height;
	}

	@Test
	public void storedSizeIsUsedOnlyWhenTheCameraSupportsIt() {
		Camera camera = Camera.open();
		// An empty value, a size the camera lacks and a value without a height all fall back to
		// 640x480.
		assertEquals("640x480", selected(camera, ""));
		assertEquals("320x240", selected(camera, "320x240"));
		assertEquals("640x480", selected(camera, "800x600"));
		assertEquals("640x480", selected(camera, "640"));

		app.initialize(camera);
		assertArrayEquals(new String[] { "320x240", "640x480" }, app.getResolutions());
	}
}
