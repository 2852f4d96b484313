package com.dravania.ultraburstcamera;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import com.dravania.ultraburstcamera.controls.ExposurebarActionItem;
import com.dravania.ultraburstcamera.controls.PreviewControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	@Test
	public void previewControlMapsExposureStepsAndZoomRatios() {
		Activity activity = Phone.startRecorder().get();
		Camera camera = Phone.camera(activity);
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("min-exposure-compensation", "-3");
		parameters.set("max-exposure-compensation", "3");
		parameters.set("exposure-compensation-step", "0.333333");
		parameters.set("zoom-ratios", "100,125,250");
		camera.setParameters(parameters);
		PreviewControl control = (PreviewControl) activity.findViewById(R.id.cameraView);

		assertEquals(18, control.getExposureSteps());
		control.setExposureFromStep(10); // -3 + 10/3 rounds to 0
		assertEquals(0, camera.getParameters().getExposureCompensation());
		assertEquals(9, control.getStepFromExposure()); // 3 / 0.333333 truncates to 9
		assertEquals(2, control.getZoomSteps());
		assertEquals(2.5f, control.getMaxZoomValue(), 0f);
	}

	@Test
	public void exposureBarKeepsValuesAboveTheDefaultMaximum() {
		ExposurebarActionItem item = new ExposurebarActionItem();
		item.setExposureSettings("-12", "0", "12", 200);
		item.setValue(150);
		SeekBar seek = (SeekBar) item.getActionItem(LayoutInflater.from(RuntimeEnvironment.getApplication()))
				.findViewById(R.id.exposure);
		assertEquals(150, seek.getProgress());
	}
}
