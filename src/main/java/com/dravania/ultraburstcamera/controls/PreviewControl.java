/*
 * SurfaceView that owns the hardware Camera. The surface callbacks open and configure the camera,
 * point its preview at this surface and start it, and surfaceDestroyed stops and releases it.
 * Frames go to a buffered preview callback, with buffers supplied through addBufferSet; a buffer
 * given before the camera exists is held and queued once the surface is ready. Exposure and zoom
 * helpers read and write Camera.Parameters, translating between camera values and seek-bar step
 * indices. A CameraInitListener is told when a camera is opened, or at once if one is already
 * open.
 */
package com.dravania.ultraburstcamera.controls;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravania.ultraburstcamera.memory.BufferSet;
import com.dravania.ultraburstcamera.platform.FastBurstCameraApplication;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;

public class PreviewControl extends SurfaceView implements SurfaceHolder.Callback {
	SurfaceHolder mHolder;
	Camera mCamera;
	Context context;
	private int previewWidth;
	private int previewHeight;
	private boolean blackWhiteMode = false;

	/**
	 * Holds at most one buffer handed over before the camera opened; a later call replaces it, and
	 * initSurface queues and clears it.
	 */
	private BufferSet startBuffer;
	private Camera.PreviewCallback previewCallBack;
	private int zoomValue;
	/**
	 * Zoom ratio formatted with one decimal, for example "1.5"; the "x" suffix is added by
	 * getZoomValueAsString.
	 */
	private String zoomValueAsString = "1.0";
	private CameraInitListener cameraInitListener;
	static long lastSnapshot = System.currentTimeMillis();
	Timer timer = new Timer();
	
	PreviewControl(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	/**
	 * This inflation path registers the surface callback later, in onFinishInflate.
	 */
	public PreviewControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * The callback is kept so that initSurface can attach it to a camera opened later.
	 */
	public void setPreviewCallback(Camera.PreviewCallback callback, boolean blackWhite) {
		blackWhiteMode = blackWhite;
		previewCallBack = callback;
		if (mCamera != null) {
			mCamera.setPreviewCallbackWithBuffer(callback);
		}
	}

	public int getExposureSteps() {
		Camera.Parameters parameters = mCamera.getParameters();
		Float exposureStepSize = parameters.getExposureCompensationStep();
		// Gives the number of seek-bar steps across the compensation range. With min -4, max 4 and
		// step 0.5, this is 8 / 0.5 = 16.
		float range = (parameters.getMaxExposureCompensation() - parameters.getMinExposureCompensation()) / exposureStepSize;
		return Math.round(range);
	}

	public float getMinExposure() {
		Camera.Parameters parameters = mCamera.getParameters();
		return parameters.getMinExposureCompensation();
	}

	public float getMaxExposure() {
		Camera.Parameters parameters = mCamera.getParameters();
		return parameters.getMaxExposureCompensation();
	}

	public void setExposureFromStep(int step) {
		Camera.Parameters parameters = mCamera.getParameters();
		Float exposureStepSize = parameters.getExposureCompensationStep();
		// Maps a step back to a compensation value. With the same figures, step 8 gives round(-4 +
		// 8 * 0.5) = 0 and step 16 gives 4.
		parameters.setExposureCompensation(Math.round(parameters.getMinExposureCompensation() + (step * exposureStepSize)));
		mCamera.setParameters(parameters);
	}

	public int getStepFromExposure() {
		Camera.Parameters parameters = mCamera.getParameters();
		Float exposureStepSize = parameters.getExposureCompensationStep();

		float normalizedValue = parameters.getExposureCompensation() - parameters.getMinExposureCompensation();
		// Inverse of setExposureFromStep, with the cast truncating. Compensation 0 with min -4 and
		// step 0.5 gives 4 / 0.5 = 8.
		return (int) (normalizedValue / exposureStepSize);
	}

	/**
	 * An open camera is returned as is, with no attempt. Otherwise it tries up to retries times,
	 * pausing 200 ms after each failure, and returns null if every attempt fails; retries 0 also
	 * returns null.
	 */
	private Camera getCamera(int retries) {
		Camera camera = mCamera;
		int count = 0;
		while (camera == null && count < retries) {
			count++;
			try {
				camera = Camera.open();
				FastBurstCameraApplication.instance.initialize(camera);
				Camera.Parameters parameters = camera.getParameters();
				parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				if (FastBurstCameraApplication.instance.isUltraVersion()) {
					parameters.setColorEffect(Camera.Parameters.EFFECT_MONO);
				}
				Camera.Size size = FastBurstCameraApplication.getResolution();

				previewWidth = size.width;
				previewHeight = size.height;
				parameters.setPreviewSize(previewWidth, previewHeight);
				camera.setParameters(parameters);
				// mCamera is assigned only after setParameters succeeds, so the catch block can
				// tell an unconfigured camera from a stored one. If the listener throws, the
				// camera stays stored and the loop ends because camera is no longer null.
				mCamera = camera;
				if (cameraInitListener != null) {
					cameraInitListener.OnCameraInitialized(camera);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A camera that opened but could not be configured is released before the retry.
				if (camera != null && mCamera == null) {
					camera.release();
					camera = null;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		if (mCamera == null) {
			Log.i("insta", "FAILED camera after " + count + " attempts");
		} else {
			Log.i("insta", "got camera after " + count + " attempts");
		}
		return camera;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		// Register for surface callbacks
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}

	public void startCameraPreview() {
		Log.i("insta", "            ********** startCameraPreview");
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	public void stopCameraPreview() {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * The preview is stopped before release, and mCamera is cleared so the next surface callback
	 * opens a new camera.
	 */
	public void stopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.i("insta", "surfaceChanged");
		// Now that the size is known, set up the camera parameters and begin
		// the preview.
		getCamera(1);
		initSurface(holder);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("insta", "surfaceCreated");
		initSurface(holder);
	}

	private void initSurface(SurfaceHolder holder) {
		// Opens the camera if surfaceChanged has not already done so. With a single attempt, a
		// failure leaves the preview blank until the next surface callback.
		getCamera(1);
		// If the single open attempt failed there is no camera to draw the preview.
		if (mCamera == null) {
			return;
		}
		// The Surface has been created, now tell the camera where to draw the
		// preview.
		try {
			mCamera.setPreviewDisplay(holder);
			// The callback and any pending buffer are attached before startPreview so the first
			// preview frames can be delivered.
			mCamera.setPreviewCallbackWithBuffer(previewCallBack);

			if (startBuffer != null) {
				addBufferSet(startBuffer);
				startBuffer = null;
			}
			mCamera.startPreview();
		} catch (IOException e) {
			// If the surface cannot be attached, the camera is released so a later surface
			// callback can open it afresh.
			mCamera.release();
			mCamera = null;
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so stop the preview and
		// release the camera.
		stopCamera();
	}

	/**
	 * With an open camera the buffer's pixel array is queued right away; otherwise it waits in
	 * startBuffer.
	 */
	public void addBufferSet(BufferSet bufferSet) {
		if (mCamera != null) {
			mCamera.addCallbackBuffer(bufferSet.getPixels());
		} else {
			startBuffer = bufferSet;
		}
	}

	public void setFlashlight(boolean bFlashlightOn) {
		if (mCamera != null) {
			Camera.Parameters params = mCamera.getParameters();

			// Sets the raw "flash-mode" parameter key to "torch" or "off".
			params.set("flash-mode", bFlashlightOn ? "torch" : "off");
			mCamera.setParameters(params);
		}
	}
	
	public void setZoom(int zoomValue){
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			// zoomValue is an index into getZoomRatios, whose entries are hundredths, so an index
			// with ratio 150 gives "1.5". Nothing is stored while the camera is closed.
			parameters.setZoom(zoomValue);
			mCamera.setParameters(parameters);
			this.zoomValue = zoomValue;
			zoomValueAsString = zoomNumberformatter.format(parameters.getZoomRatios().get(zoomValue) / 100f);
		}
	}

	public void startCameraFocus(Camera.AutoFocusCallback autoFocusCallback) {
		if (mCamera != null) {
			mCamera.autoFocus(autoFocusCallback);
		}
	}

	public int getZoomValue() {
		return zoomValue;
	}
	
	public String getZoomValueAsString() {
		return zoomValueAsString+"x";
	}

	public void setCameraInitializeListener(CameraInitListener cameraInitListener) {
		this.cameraInitListener = cameraInitListener;
		if (mCamera != null) {
			// A listener registered after the camera opened is called at once, so it still
			// receives the initialization.
			cameraInitListener.OnCameraInitialized(mCamera);
		}
	}
	
	public float getMaxZoomValue(){
		Camera.Parameters parameters = mCamera.getParameters();
		
		// Zoom ratios are given in hundredths (100 = 1.0x)
		int maxValue =  parameters.getZoomRatios().get(parameters.getZoomRatios().size()-1); 
		
		return maxValue/100f;  
	}
	
	public int getZoomSteps(){
		Camera.Parameters parameters = mCamera.getParameters();
		// Returns the highest valid zoom index, usable as a seek-bar maximum; five ratios give 4.
		return parameters.getZoomRatios().size()-1; 
	}

	NumberFormat zoomNumberformatter = new DecimalFormat("#0.0");

}
