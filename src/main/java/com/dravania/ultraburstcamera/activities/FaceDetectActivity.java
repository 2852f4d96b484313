package com.dravania.ultraburstcamera.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.dravania.ultraburstcamera.R;
import com.dravania.ultraburstcamera.controls.CameraInitListener;
import com.dravania.ultraburstcamera.controls.PreviewControl;
import com.dravania.ultraburstcamera.core.Util;
import com.dravania.ultraburstcamera.memory.BufferManager;
import com.dravania.ultraburstcamera.memory.BufferSet;
import com.dravania.ultraburstcamera.platform.FastBurstCameraApplication;
import com.dravania.ultraburstcamera.platform.RotationManager;

/**
 * An activity demonstating facedetection.
 * 
 */
public class FaceDetectActivity extends Activity
{

	/**
	 * Runs the camera preview and, on each frame, tries face detection on a quarter-size copy of
	 * the image.
	 */
	private PreviewControl previewControl;
	BufferSet bs=null;
	
	// Keep this here so we don't have to allocate it for every preview frame.
	// The width/height is always the Camera preview wid/hgt
	private int[] rgbi;
	private int width;
	private int height;
	private RotationManager rotationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		rotationManager = new RotationManager(FaceDetectActivity.this);

			Log.i("insta", "onCreate");

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.facedetect);

			previewControl = (PreviewControl) findViewById(R.id.cameraView);

			previewControl.setCameraInitializeListener(new CameraInitListener()
			{
				@Override
				public void OnCameraInitialized(Camera camera)
				{
					// The size the preview control has just set, so frames decode at their own size.
					Camera.Size s = FastBurstCameraApplication.getResolution();
					Log.i("insta", "selected "+s.width+"x"+s.height+" as format");
					width = s.width;
					height = s.height;
					// Sized to the full preview, although the decode fills a quarter-size image;
					// for 640x480 this holds 307200 ints.
					rgbi = new int[width*height];
					
					
					// TODO: Move to static init
					((FastBurstCameraApplication)getApplication()).initialize(camera);
					// Takes one buffer set from the shared manager and hands it to the preview,
					// which fills it with frames.
					bs = getBufferManager().getFreeBufferSet();
					previewControl.addBufferSet(bs);

				}
			});
			
			previewControl.setPreviewCallback(new Camera.PreviewCallback()
			{
				@Override
				public void onPreviewFrame(byte[] yuv, Camera camera)
				{
					// Detection runs on the preview callback thread, so a slow detect delays the
					// next frame.
					getFacesFromYuv(yuv,rotationManager.getRotation());
					// return it to the camera
					getBufferManager().returnBufferSet(bs);
					previewControl.addBufferSet(bs);
				
				}
			},false);
	}


	
	
	/**
	 * Create a bitmap from the yuv stream and try to detect faces
	 * 
	 * ToDo: Consider increasing performance
	 * ToDo: Handle all sizes (that the camera will give)
	 * ToDo: We could also do it in a separate thread to free up the preview
	 * 
	 * @param yuv
	 * @param rotation
	 */
	public void getFacesFromYuv(byte[] yuv, RotationManager.Rotation rotation )
	{

		// Let's do 1/4 size. People are close in the camera && its fast
		Util.decodeYUVSmaller(rgbi, yuv, width, height,rotation, 4);
		int w = width / 4, h = height / 4;
	
		// Swap the bitmap dimensions depending on the rotation so it is the right way up.

		Bitmap b;
	    Log.i("face", "detection faces");
		if (rotation == RotationManager.Rotation.R_90 || rotation == RotationManager.Rotation.R_270)
		{
			// Rotated frames keep width by height; unrotated ones swap to height by width, so the
			// bitmap matches the upright image.
			b = Bitmap.createBitmap(rgbi, w, h, Bitmap.Config.RGB_565);
		}
		else
		{
			b = Bitmap.createBitmap(rgbi, h, w, Bitmap.Config.RGB_565);
		}
		// The detector looks for at most 5 faces
		FaceDetector fd;
		// The detector must be built with the same dimensions as the bitmap passed to findFaces.
		if (rotation == RotationManager.Rotation.R_90 || rotation == RotationManager.Rotation.R_270)
		{
			fd = new FaceDetector(w, h, 5);
		}
		else
		{
			fd = new FaceDetector(h, w, 5);
		}
		
		
		// The array holds 10 entries but the detector was created for at most 5, so only the first
		// count entries are set.
		FaceDetector.Face[] faces = new FaceDetector.Face[10];
		
		int count = fd.findFaces(b, faces);
		if(count>0)
		{
			Log.i("face","Found face");
		}
		// Bitmap memory is freed at once because a new bitmap is built for every frame.
		b.recycle();
	
	}
	


	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		rotationManager.release();
	}

	/**
	 * Get the BufferManager for the application
	 * @return
	 */
	public BufferManager getBufferManager()
	{
		return ((FastBurstCameraApplication) getApplication()).getBm();
	}

}
