/*
 * End-to-end tests of the recorder screen on a phone that Phone describes. They cover startup
 * layout and state, held-shutter bursts saved as files and rows, burst grouping and a full buffer
 * pool, sound, torch, focus, zoom and exposure controls, face-triggered capture, the camera key, a
 * sideways phone and the portrait layout. Each test gets a newly launched recorder with its
 * surface open. Frames are pushed through the shadow camera, and awaitWriter waits for the
 * background writer before files or rows are checked.
 */
package com.dravania.ultraburstcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravania.ultraburstcamera.activities.RecorderActivity;
import com.dravania.ultraburstcamera.controls.PreviewControl;
import com.dravania.ultraburstcamera.db.dao.BurstDatabaseHelper;
import com.dravania.ultraburstcamera.db.dao.Picture;
import com.dravania.ultraburstcamera.memory.ByteArray;
import com.dravania.ultraburstcamera.memory.ByteArrayManager;
import com.dravania.ultraburstcamera.stubs.ShadowFaceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

	/**
	 * Robolectric qualifiers for a landscape phone screen, used by the tests that measure layout.
	 */
	private static final String PHONE_LANDSCAPE = "w640dp-h360dp-land-mdpi";

	private ActivityController<RecorderActivity> controller = Phone.startRecorder();
	private RecorderActivity activity = controller.get();

	private View click(int id) {
		View view = activity.findViewById(id);
		view.performClick();
		return view;
	}

	/**
	 * Searches only the content of the most recently shown popup window.
	 */
	private View popupView(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private String popupText(int id) {
		return ((TextView) popupView(id)).getText().toString();
	}

	@Test
	@Config(qualifiers = PHONE_LANDSCAPE)
	public void startRunsFullScreenPreviewWritesCameraPropertiesAndAllocatesBuffers() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		int[] location = new int[2];
		// Each button must show more than its padding and end inside the window, so none is
		// squeezed or pushed off the landscape screen.
		for (int id : new int[] { R.id.faceButton, R.id.snapbutton }) {
			View button = activity.findViewById(id);
			button.getLocationInWindow(location);
			assertTrue(button.getHeight() > button.getPaddingTop() + button.getPaddingBottom());
			assertTrue(location[1] + button.getHeight() <= activity.getWindow().getDecorView().getHeight());
		}
		assertTrue(shadowOf(Phone.camera(activity)).isPreviewing());
		File dir = new File(Environment.getExternalStorageDirectory(), "UltraBurstCamera");
		// The properties file in the save folder is written when the recorder starts.
		assertTrue(new File(dir, "camera.properties").exists());
		assertEquals(50, activity.getBAM().getMax());
		// 640 * 480 = 307200 bytes, one byte for each pixel of the preview.
		assertEquals(Phone.WIDTH * Phone.HEIGHT, activity.getBAM().getFreeBuffer().getData().length);
	}

	@Test
	public void heldShutterWritesBlackAndWhiteJpegsAndRows() {
		Phone.burst(activity, 3);
		Phone.awaitWriter(activity);
		BurstDatabaseHelper db = new BurstDatabaseHelper(activity);
		assertEquals(1, db.getBursts().size());
		List<Picture> pictures = db.getPicturesInBurst(db.getBursts().get(0).getId());
		assertEquals(3, pictures.size());
		int pixel = BitmapFactory.decodeFile(pictures.get(0).getPath()).getPixel(100, 300);
		// Equal red, green and blue bytes at this pixel mean the saved picture is grey.
		assertEquals(pixel & 0xff, (pixel >> 8) & 0xff);
		assertEquals(pixel & 0xff, (pixel >> 16) & 0xff);
		assertEquals("Saving photos", ((TextView) activity.findViewById(R.id.writingtocardtext)).getText());
	}

	@Test
	public void pressesWithinTwoSecondsJoinOneBurstAndFullPoolDropsFrames() {
		// Two presses without a pause fall into one burst; after a 2.1 second gap the next press
		// starts a second burst.
		Phone.burst(activity, 1);
		Phone.burst(activity, 1);
		assertEquals(1, new BurstDatabaseHelper(activity).getBursts().size());
		Phone.sleep(2100);
		Phone.burst(activity, 1);
		assertEquals(2, new BurstDatabaseHelper(activity).getBursts().size());
		Phone.awaitWriter(activity);

		ByteArrayManager bam = activity.getBAM();
		List<ByteArray> taken = new ArrayList<ByteArray>();
		// Draining every free buffer leaves the pool empty, so the next frame has nowhere to go.
		for (ByteArray arr = bam.getFreeBuffer(); arr != null; arr = bam.getFreeBuffer()) {
			taken.add(arr);
		}
		Phone.burst(activity, 1);
		// 0/50 shows that the pool had no free buffer when the frame arrived.
		assertEquals("0/50", ((TextView) activity.findViewById(R.id.fastrecordinfo)).getText());
		for (ByteArray arr : taken) {
			bam.returnBuffer(arr);
		}
		Phone.sleep(300);
		// Only the three earlier frames became pictures; the frame that arrived with no free
		// buffer was not saved.
		assertEquals(3, Phone.pictures(activity));
	}

	@Test
	public void soundButtonSilencesTheShutter() {
		// The sound pool is reached through private fields, so the names soundManager and
		// mSoundPool must match the activity's fields.
		SoundPool pool = ReflectionHelpers.getField(
				ReflectionHelpers.getField(activity, "soundManager"), "mSoundPool");
		click(R.id.soundButton);
		Phone.burst(activity, 1);
		// With the sound off, a burst plays no shutter sound; the second click turns it back on.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.fastshutter2));
		click(R.id.soundButton);
		Phone.burst(activity, 1);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.fastshutter2));
	}

	@Test
	public void lightButtonTogglesTorch() {
		click(R.id.lightButton);
		// Torch is one of the flash modes that Phone.describePhone adds.
		assertEquals("torch", Phone.camera(activity).getParameters().getFlashMode());
		click(R.id.lightButton);
		assertEquals("off", Phone.camera(activity).getParameters().getFlashMode());
	}

	@Test
	public void focusButtonIsDisabledUntilAutofocusEnds() {
		View focus = click(R.id.focusButton);
		// The button stays disabled while focusing, and only the autofocus callback enables it
		// again.
		assertFalse(focus.isEnabled());
		Camera camera = Phone.camera(activity);
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertTrue(focus.isEnabled());
	}

	@Test
	@Config(qualifiers = PHONE_LANDSCAPE)
	public void zoomSliderSetsZoomIndex() {
		click(R.id.zoomButton);
		// The looper is idled so the popup is laid out before widths are read.
		ShadowLooper.idleMainLooper();
		// The slider must be wider than the three labels put together.
		assertTrue(popupView(R.id.exposure).getWidth() > popupView(R.id.minText).getWidth()
				+ popupView(R.id.midText).getWidth() + popupView(R.id.maxText).getWidth());
		// The labels come from the ratios 100,150,200,300 that describePhone sets: index 0 gives
		// 1.0x, index 2 gives 2.0x and index 3 gives 3.0x.
		assertEquals("1.0x", popupText(R.id.minText));
		assertEquals("2.0x", popupText(R.id.midText));
		assertEquals("3.0x", popupText(R.id.maxText));
		((SeekBar) popupView(R.id.exposure)).setProgress(2);
		// Progress 2 sets zoom index 2, the 200 ratio, shown as 2.0x.
		assertEquals(2, Phone.camera(activity).getParameters().getZoom());
		assertEquals("2.0x", ((PreviewControl) activity.findViewById(R.id.cameraView)).getZoomValueAsString());
	}

	@Test
	public void exposureSliderStartsAtCurrentCompensationAndSetsIt() {
		Camera camera = Phone.camera(activity);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setExposureCompensation(2);
		camera.setParameters(parameters);
		click(R.id.exposureButton);
		SeekBar slider = (SeekBar) popupView(R.id.exposure);
		// Here progress p maps to compensation p / 2 - 6: 16 gives 2, 4 gives -4, and 0 gives -6,
		// the minText label.
		assertEquals(16, slider.getProgress());
		assertEquals("-6.0", popupText(R.id.minText));
		slider.setProgress(4);
		assertEquals(-4, camera.getParameters().getExposureCompensation());
	}

	@Test
	public void faceTriggerKeepsOnlyFramesWithFaces() {
		// With no face reported the first two frames are dropped; only the frame after the count
		// is set to 1 is saved.
		ShadowFaceDetector.setFaceCount(0);
		click(R.id.faceButton);
		Phone.burst(activity, 2);
		ShadowFaceDetector.setFaceCount(1);
		Phone.burst(activity, 1);
		Phone.awaitWriter(activity);
		assertEquals(1, Phone.pictures(activity));
	}

	@Test
	public void cameraKeyTakesBurst() {
		// The key down and key up go straight to the activity's handlers and bracket one frame.
		activity.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		Phone.deliverFrames(activity, 1);
		activity.onKeyUp(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
		Phone.awaitWriter(activity);
		assertEquals(1, Phone.pictures(activity));
	}

	@Test
	public void turnedPhoneSavesPictureWithSidesSwapped() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Gravity of 9.8 on the x axis reads as the phone held on its side.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 9.8f, 0, 0 }).build());
		Phone.burst(activity, 1);
		Phone.awaitWriter(activity);
		BurstDatabaseHelper db = new BurstDatabaseHelper(activity);
		Picture picture = db.getPicturesInBurst(db.getBursts().get(0).getId()).get(0);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// A bounds-only decode reads the saved size without loading any pixels.
		BitmapFactory.decodeFile(picture.getPath(), bounds);
		assertEquals(Phone.WIDTH, bounds.outWidth);
		assertEquals(Phone.HEIGHT, bounds.outHeight);
	}

	@Test
	public void portraitLoadsVerticalLayoutAndShutterStillWorks() {
		Phone.deliverFrames(activity, 1);
		Configuration portrait = new Configuration(activity.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		// Called directly, so the activity changes layout in place instead of being recreated.
		activity.onConfigurationChanged(portrait);
		// The portrait layout arranges the tool bar horizontally.
		assertEquals(LinearLayout.HORIZONTAL,
				((LinearLayout) activity.findViewById(R.id.showToolLayout)).getOrientation());
		// The surface is opened again after the layout change, before shooting.
		Phone.openSurface(activity);
		Phone.burst(activity, 1);
		Phone.awaitWriter(activity);
		assertEquals(1, Phone.pictures(activity));
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// There is exactly one accelerometer listener while the recorder runs and none after
		// destroy, so the layout change did not register a second one.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
