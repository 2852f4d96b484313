/*
 * Checks that face detection runs on a scaled-down copy of the preview frame. With a 320x240
 * preview selected, a frame pushed through the camera's preview callback must reach the detector
 * as a 60x80 bitmap. A shadow detector records the size it is given and then returns the stub's
 * result.
 */
package com.dravania.ultraburstcamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.FaceDetector;
import android.preference.PreferenceManager;

import com.dravania.ultraburstcamera.activities.FaceDetectActivity;
import com.dravania.ultraburstcamera.stubs.ShadowFaceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectActivityTest {

	/** Notes the size of the image the detector is given. */
	@Implements(FaceDetector.class)
	public static class ShadowMeasuringFaceDetector extends ShadowFaceDetector {
		/**
		 * Static because Robolectric creates the shadow instance, so the test reads the size back
		 * through the class.
		 */
		static int width;
		static int height;

		@Implementation
		protected int fft_detect(Bitmap bitmap) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			return super.fft_detect(bitmap);
		}
	}

	@Test
	@Config(shadows = ShadowMeasuringFaceDetector.class)
	public void detectsOnAQuarterOfTheSelectedPreviewSize() {
		// Stored before the activity starts, so the selected size is in place when the camera
		// opens.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("resolutionPref", "320x240").commit();
		Phone.describePhone();
		Activity faces = Robolectric.buildActivity(FaceDetectActivity.class).setup().get();
		Phone.openSurface(faces);
		// 320 * 240 * 3 / 2 bytes is one NV21 frame at the selected size.
		shadowOf(Phone.camera(faces)).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		// Each side is divided by four and the two are swapped: 240 / 4 = 60 wide and 320 / 4 = 80
		// high.
		assertEquals(60, ShadowMeasuringFaceDetector.width);
		assertEquals(80, ShadowMeasuringFaceDetector.height);
	}
}
