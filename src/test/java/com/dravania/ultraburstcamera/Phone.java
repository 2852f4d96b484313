package com.dravania.ultraburstcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.dravania.ultraburstcamera.activities.RecorderActivity;
import com.dravania.ultraburstcamera.controls.PreviewControl;
import com.dravania.ultraburstcamera.db.dao.Burst;
import com.dravania.ultraburstcamera.db.dao.BurstDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: describes the phone's camera, opens the preview surface, holds the shutter
 * and delivers preview frames.
 */
public final class Phone {

	/**
	 * The preview size the camera reports and the surface is given.
	 */
	public static final int WIDTH = 640;
	public static final int HEIGHT = 480;

	private Phone() {
	}

	/**
	 * The camera shadow's defaults lack zoom and torch, and the sensor shadow has no
	 * accelerometer; the app expects a phone with all three.
	 */
	public static void describePhone() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "3");
		parameters.set("zoom-ratios", "100,150,200,300");
		parameters.set("zoom", "0");
		parameters.set("flash-mode-values", "auto,on,off,torch");
		camera.setParameters(parameters);
		// The camera is released right away so the activity can open it itself.
		camera.release();
	}

	/** Launches the activity that the manifest's MAIN/LAUNCHER intent names, as a user does. */
	@SuppressWarnings("unchecked")
	public static ActivityController<RecorderActivity> startRecorder() {
		describePhone();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolving the launcher intent keeps the tests on whichever activity the manifest marks
		// as the entry point.
		ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
		launcher.setClassName(info.packageName, info.name);
		ActivityController<RecorderActivity> controller;
		try {
			controller = Robolectric.buildActivity(
					(Class<RecorderActivity>) Class.forName(info.name), launcher).setup();
		} catch (ClassNotFoundException e) {
			// The manifest names a class that cannot be loaded.
			throw new AssertionError(e);
		}
		// The camera opens only on the surface callbacks, so the recorder returned here already
		// has one.
		openSurface(controller.get());
		return controller;
	}

	/** Surface callbacks do not fire by themselves here; the camera opens on them. */
	public static void openSurface(Activity activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(PreviewControl) activity.findViewById(R.id.cameraView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Format 0, with the 640x480 preview size.
		holder.emitSurfaceChanged(0, WIDTH, HEIGHT);
	}

	public static Camera camera(Activity activity) {
		// Reads the preview control's private camera field. It is null when the camera could not
		// be configured.
		return ReflectionHelpers.getField(activity.findViewById(R.id.cameraView), "mCamera");
	}

	/** A 640x480 NV21 frame: luma rising left to right, neutral chroma. */
	public static byte[] frame() {
		// NV21 holds W*H luma bytes followed by W*H/2 interleaved chroma bytes: 460800 bytes for
		// 640x480.
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		for (int i = 0; i < WIDTH * HEIGHT; i++) {
			// Luma runs from 0 at x=0 to 254 at x=639: 639*255/640 = 254.
			nv21[i] = (byte) (i % WIDTH * 255 / WIDTH);
		}
		for (int i = WIDTH * HEIGHT; i < nv21.length; i++) {
			// A value of 128 is zero chroma, so the frame decodes as grey.
			nv21[i] = (byte) 128;
		}
		return nv21;
	}

	public static void deliverFrames(Activity activity, int count) {
		for (int i = 0; i < count; i++) {
			shadowOf(camera(activity)).invokePreviewCallback(frame());
			// Runs the work the callback posted to the main thread before the next frame arrives.
			ShadowLooper.idleMainLooper();
		}
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Holds the shutter while count frames arrive, 250 ms apart so none is skipped. */
	public static void burst(Activity activity, int count) {
		View shutter = activity.findViewById(R.id.snapbutton);
		touch(shutter, MotionEvent.ACTION_DOWN);
		for (int i = 0; i < count; i++) {
			deliverFrames(activity, 1);
			sleep(250);
		}
		touch(shutter, MotionEvent.ACTION_UP);
	}

	/** Waits until the writer thread has handed every buffer back. */
	public static void awaitWriter(RecorderActivity activity) {
		// The writer is done when every buffer is back in the pool. The loop gives up after 200
		// polls of 50 ms (10 s) without failing.
		for (int i = 0; i < 200 && activity.getBAM().getCurrentSize() < activity.getBAM().getMax(); i++) {
			sleep(50);
		}
	}

	public static long pictures(Context context) {
		BurstDatabaseHelper db = new BurstDatabaseHelper(context);
		long count = 0;
		for (Burst burst : db.getBursts()) {
			// Sums over every burst, so callers can count pictures without knowing burst ids.
			count += db.getNoOfPicturesInBurst(burst.getId());
		}
		return count;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
