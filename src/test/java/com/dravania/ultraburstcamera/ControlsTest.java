/*
 * Checks the camera-facing controls against Robolectric shadows. It covers how the recorder copes
 * with a camera whose parameters cannot be set, how PreviewControl turns camera parameters into
 * slider steps and zoom ratios, and how the exposure bar keeps a value it was given. Only the
 * first test installs the refusing camera shadow, through @Config.
 */
package com.dravania.ultraburstcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import com.dravania.ultraburstcamera.activities.RecorderActivity;
import com.dravania.ultraburstcamera.controls.ExposurebarActionItem;
import com.dravania.ultraburstcamera.controls.PreviewControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/** A camera that refuses every setting, as a phone does an unsupported parameter; notes each one opened. */
	@Implements(Camera.class)
	public static class ShadowRefusingCamera extends ShadowCamera {
		/**
		 * Static, and every open goes through it, so the test can check each camera the activity
		 * opened.
		 */
		static final List<Camera> opened = new ArrayList<Camera>();

		@Implementation
		protected static Camera open() {
			// Delegates to the stock shadow, so the camera behaves normally apart from
			// setParameters.
			Camera camera = ShadowCamera.open();
			opened.add(camera);
			return camera;
		}

		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			throw new RuntimeException("setParameters failed");
		}
	}

	@Test
	@Config(shadows = ShadowRefusingCamera.class)
	public void cameraThatCannotBeConfiguredIsReleasedAndLeavesNoPreview() {
		// Built directly rather than through Phone.startRecorder, whose describePhone calls
		// setParameters and would hit this shadow's exception.
		RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class).setup().get();
		Phone.openSurface(activity);
		assertNull(Phone.camera(activity));
		assertFalse(ShadowRefusingCamera.opened.isEmpty());
		// Every opened camera must be released, not just the last one, so no attempt leaks a
		// camera.
		for (Camera camera : ShadowRefusingCamera.opened) {
			assertTrue(shadowOf(camera).isReleased());
		}
	}

	@Test
	public void previewControlMapsExposureStepsAndZoomRatios() {
		Activity activity = Phone.startRecorder().get();
		Camera camera = Phone.camera(activity);
		Camera.Parameters parameters = camera.getParameters();
		// Exposure runs from -3 to 3 in thirds; the zoom ratios are percentages, and setParameters
		// stores them where PreviewControl reads them.
		parameters.set("min-exposure-compensation", "-3");
		parameters.set("max-exposure-compensation", "3");
		parameters.set("exposure-compensation-step", "0.333333");
		parameters.set("zoom-ratios", "100,125,250");
		camera.setParameters(parameters);
		PreviewControl control = (PreviewControl) activity.findViewById(R.id.cameraView);

		// (3 - -3) / 0.333333 is just over 18, which gives 18 steps.
		assertEquals(18, control.getExposureSteps());
		control.setExposureFromStep(10); // -3 + 10/3 rounds to 0
		assertEquals(0, camera.getParameters().getExposureCompensation());
		assertEquals(9, control.getStepFromExposure()); // 3 / 0.333333 truncates to 9
		// Three ratios give 2 steps past the first, and the last ratio, 250, reads as 2.5x.
		assertEquals(2, control.getZoomSteps());
		assertEquals(2.5f, control.getMaxZoomValue(), 0f);
	}

	@Test
	public void exposureBarKeepsValuesAboveTheDefaultMaximum() {
		ExposurebarActionItem item = new ExposurebarActionItem();
		// setValue comes before the view is inflated, so getActionItem must carry the stored 150
		// into the seek bar.
		item.setExposureSettings("-12", "0", "12", 200);
		item.setValue(150);
		SeekBar seek = (SeekBar) item.getActionItem(LayoutInflater.from(RuntimeEnvironment.getApplication()))
				.findViewById(R.id.exposure);
		assertEquals(150, seek.getProgress());
	}
}
