/*
 * Turns NV21 camera preview frames into packed 32-bit pixels, and also holds small camera, gallery
 * and timing helpers. decodeYUV, decodeYUVSmaller and decodeYUVasBlackWhite share one scheme: they
 * walk the input row by row and move an output index i by a per-rotation rule, so the frame is
 * rotated while it is converted. getFacesFromYuv runs decodeYUVSmaller at half size, then feeds
 * the result to an RGB_565 bitmap and FaceDetector, sizing the bitmap to match the layout that
 * rotation produced. The preview-size helpers query the camera's supported sizes, and gotoGallery
 * opens the media gallery filtered to the application's save folder.
 */
package com.dravania.ultraburstcamera.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.dravania.ultraburstcamera.platform.FastBurstCameraApplication;
import com.dravania.ultraburstcamera.platform.RotationManager;

import java.util.List;

public class Util
{
	/**
	 * Decode YUV420SP (NV21), the YUV buffer is stored continuously
	 * with width*height*1.5 size
	 * YYYYYYYYUVUV
	 * The output is rotated according to rotation.
	 * 
	 * @param out			output ARGB, int
	 * @param fg			NV21 data
	 * @param width			preview width
	 * @param height		preview height
	 * @throws NullPointerException if out is null
	 * @throws IllegalArgumentException if out is too small
	 */
	final public static void decodeYUV(
			int[] 					out, 
			final byte[] 			fg, 
			final int 				width, 
			final int 				height,
			RotationManager.Rotation 		rotation)
	throws NullPointerException, IllegalArgumentException
	{
		final int sz = width * height;
		if (out == null)
			throw new NullPointerException("buffer out is null");
		if (out.length < sz)
			throw new IllegalArgumentException("buffer out size " + out.length
					+ " < minimum " + sz);
		if (fg == null)
			throw new NullPointerException("buffer 'fg' is null");
		if (fg.length < sz)
			throw new IllegalArgumentException("buffer fg size " + fg.length
					+ " < minimum " + sz * 3 / 2);
		
		
		// i starts one step before the first output index of the rotation
		int sx = 0, sy = 0, i = 0;
		
		
		final int size = width*height;
		// sx and sy track the output column and row so the per-pixel step can tell when an input
		// row of width pixels is done. R_0 and R_180 need this to jump to a new column start,
		// while R_90 and R_270 only decrement or increment i.
		switch(rotation){
		case R_0:
			sx 		= height-1;
			sy 		= 0;
			i		= -1;
			break;
		case R_90:
			sx 		= width-1;
			sy 		= height-1;
			i		= size;
			break;
		case R_180:
			sx 		= 0;
			sy 		= width-1;
			i		= size;
			break;
		case R_270:
			sx 		= 0;
			sy 		= 0;
			i		= -1;
			break;
		}
		
		
		int cb = 0;
		int cr = 0;
		for (int j = 0; j < height; j++)
		{
			int pixPtr = j * width;
			final int jDiv2 = j >> 1;

			for (int k = 0; k < width; k++)
			{
				int y = fg[pixPtr];
				// Java bytes are signed, so luma values above 127 arrive negative and are raised
				// here.
				if (y < 0)
					y += 255;

				if ((k & 1) != 1)
				{
					// one chroma pair is shared by two columns; read it on even columns
					final int cOff = sz + jDiv2 * width + (k >> 1) * 2;
					// The interleaved chroma row for image row j sits at sz + (j/2)*width, so rows
					// 2 and 3 of a 640-wide frame both read from sz+640; the byte at cOff goes to
					// cb and the byte at cOff+1 goes to cr.
					cb = fg[cOff];
					// Centres chroma near zero: raw 0 becomes -128, raw 127 becomes -1, and a
					// negative byte such as -1 becomes 126.
					if (cb < 0)
						cb += 127;
					else
						cb -= 128;
					cr = fg[cOff + 1];
					if (cr < 0)
						cr += 127;
					else
						cr -= 128;
				}
				// YCbCr to RGB with shift approximations
				int r = y + cr + (cr >> 2) + (cr >> 3) + (cr >> 5);
				// The shift sums give r = y + about 1.406*cr and b = y + about 1.766*cb, while g
				// subtracts about 0.156*cb and 0.281*cr.
				int g = y - (cb >> 2) + (cb >> 4) + (cb >> 5) - (cr >> 1)
						+ (cr >> 3) + (cr >> 4) + (cr >> 5);
				int b = y + cb + (cb >> 1) + (cb >> 2) + (cb >> 6);
				// Each channel is clamped to 0..255 so the shifts below cannot spill into a
				// neighbouring byte.
				if (r < 0)
					r = 0;
				else if (r > 255)
					r = 255;
				if (g < 0)
					g = 0;
				else if (g > 255)
					g = 255;
				if (b < 0)
					b = 0;
				else if (b > 255)
					b = 255;
				
				
				// Moves i to where input pixel (row j, column k) lands. R_270 gives j*width+k, a
				// straight copy, and R_90 gives size-1-(j*width+k), the frame reversed. R_0 gives
				// (height-1-j)+k*height and R_180 gives j+(width-1-k)*height, so both write rows
				// of length height. For R_0 with width 4 and height 3, row 0 fills 2, 5, 8 and 11;
				// then sy reaches width, sx drops to 1 and row 1 starts at index 1.
				switch(rotation){
				case R_0:
					if(sy==width){
						sy=0;
						sx--;
						i=sx;
					}
					else
						i+=height;
					sy++;
					break;
				case R_90:
					if(sx==-1){
						sx=width-1;
						sy--;
					}
					i--;
					sx--;
					break;
				case R_180:
					if(sy==-1){
						sy=width-1;
						sx++;
						i=sx+(width-1)*height;
					}
					else
						i-=height;
					sy--;
					break;
				case R_270:
					if(sx==width){
						sx=0;
						sy++;
					}
					i++;
					sx++;
					break;
				}
			
				// Alpha is forced to 0xff; b goes into bits 16 to 23 and r into the low byte.
				out[i] = 0xff000000 + (b << 16) + (g << 8) + r;
				pixPtr++;
			}
		}

	}
	
	
	/**
	 * Decode YUV420SP (NV21) into a smaller image, the YUV buffer is stored continuously
	 * with width*height*1.5 size
	 * YYYYYYYYUVUV
	 * 
	 * @param out			output ARGB, int
	 * @param fg			NV21 data
	 * @param width			preview width
	 * @param height		preview height
	 * @param div			scaling factor
	 * @throws NullPointerException if out is null
	 * @throws IllegalArgumentException if out is too small
	 */
	final public static void decodeYUVSmaller(
			int[] 							out, 
			final byte[] 					fg, 
			final int 						width, 
			final int 						height,
			final RotationManager.Rotation 	rotation,
			final int 						div)
	throws NullPointerException, IllegalArgumentException
	{
		// With div 2, a 640x480 frame gives w=320 and h=240. The loops visit ceil(width/div) by
		// ceil(height/div) samples, which equals w*h only when div divides both sizes.
		int w = width/div,h = height/div;
		
		final int sz = w * h;
		// szFull, not sz, marks where the chroma plane starts, because fg still holds the
		// full-size frame.
		final int szFull = height * width;
		if (out == null)
			throw new NullPointerException("buffer out is null");
		if (out.length < sz)
			throw new IllegalArgumentException("buffer out size " + out.length
					+ " < minimum " + sz);
		if (fg == null)
			throw new NullPointerException("buffer 'fg' is null");
		if (fg.length < sz)
			throw new IllegalArgumentException("buffer fg size " + fg.length
					+ " < minimum " + sz * 3 / 2);
		
		
		// i starts one step before the first output index of the rotation
		int sx = 0, sy = 0, i = 0;
		
		
		final int size = w*h;
		switch(rotation){
		case R_0:
			sx 		= h-1;
			sy 		= 0;
			i		= -1;
			break;
		case R_90:
			sx 		= w-1;
			sy 		= h-1;
			i		= size;
			break;
		case R_180:
			sx 		= 0;
			sy 		= w-1;
			i		= size;
			break;
		case R_270:
			sx 		= 0;
			sy 		= 0;
			i		= -1;
			break;
		}
		
		
		int cb = 0;
		int cr = 0;
		for (int j = 0; j < height; j+=div)
		{
			final int jDiv2 = j >> 1;

			for (int k = 0; k < width; k+=div)
			{
				// Only every div-th row and column is sampled; neighbouring pixels are not
				// averaged.
				int y = fg[ j * width + k];
				if (y < 0)
					y += 255;

				// With an even div, k is always even, so chroma is read for every sample.
				if ((k & 1) != 1)
				{
					// one chroma pair is shared by two columns; read it on even columns
					final int cOff = szFull + jDiv2 * width + (k >> 1) * 2;
					cb = fg[cOff];
					if (cb < 0)
						cb += 127;
					else
						cb -= 128;
					cr = fg[cOff + 1];
					if (cr < 0)
						cr += 127;
					else
						cr -= 128;
				}
				// YCbCr to RGB with shift approximations
				int r = y + cr + (cr >> 2) + (cr >> 3) + (cr >> 5);
				int g = y - (cb >> 2) + (cb >> 4) + (cb >> 5) - (cr >> 1)
						+ (cr >> 3) + (cr >> 4) + (cr >> 5);
				int b = y + cb + (cb >> 1) + (cb >> 2) + (cb >> 6);
				if (r < 0)
					r = 0;
				else if (r > 255)
					r = 255;
				if (g < 0)
					g = 0;
				else if (g > 255)
					g = 255;
				if (b < 0)
					b = 0;
				else if (b > 255)
					b = 255;
				
				
				// Same index stepping as decodeYUV, but over the w by h output grid.
				switch(rotation){
				case R_0:
					if(sy==w){
						sy=0;
						sx--;
						i=sx;
					}
					else
						i+=h;
					sy++;
					break;
				case R_90:
					if(sx==-1){
						sx=w-1;
						sy--;
					}
					i--;
					sx--;
					break;
				case R_180:
					if(sy==-1){
						sy=w-1;
						sx++;
						i=sx+(w-1)*h;
					}
					else
						i-=h;
					sy--;
					break;
				case R_270:
					if(sx==w){
						sx=0;
						sy++;
					}
					i++;
					sx++;
					break;
				}
			
				out[i] = 0xff000000 + (b << 16) + (g << 8) + r;
			}
		}

	}

	
	/**
	 * Decode the Y plane of a YUV420SP (NV21) buffer as a grey image
	 * 
	 * @param out			output ARGB, int
	 * @param fg			NV21 data
	 * @param width			preview width
	 * @param height		preview height
	 * @throws NullPointerException if out is null
	 * @throws IllegalArgumentException if out is too small
	 */
	final public static void decodeYUVasBlackWhite(
			int[] 					out, 
			final byte[] 			fg, 
			final int 				width, 
			final int 				height,
			RotationManager.Rotation 		rotation)
	throws NullPointerException, IllegalArgumentException
	{
		// Only the luma plane is read, so fg needs just width*height bytes here.
		final int sz = width * height;
		if (out == null)
			throw new NullPointerException("buffer out is null");
		if (out.length < sz)
			throw new IllegalArgumentException("buffer out size " + out.length
					+ " < minimum " + sz);
		if (fg == null)
			throw new NullPointerException("buffer 'fg' is null");
		if (fg.length < sz)
			throw new IllegalArgumentException("buffer fg size " + fg.length
					+ " < minimum " + sz * 3 / 2);
		
		
		// i starts one step before the first output index of the rotation
		int sx = 0, sy = 0, i = 0;
		
		
		final int size = width*height;
		switch(rotation){
		case R_0:
			sx 		= height-1;
			sy 		= 0;
			i		= -1;
			break;
		case R_90:
			sx 		= width-1;
			sy 		= height-1;
			i		= size;
			break;
		case R_180:
			sx 		= 0;
			sy 		= width-1;
			i		= size;
			break;
		case R_270:
			sx 		= 0;
			sy 		= 0;
			i		= -1;
			break;
		}
		
		
		for (int j = 0; j < height; j++)
		{
			int pixPtr = j * width;

			for (int k = 0; k < width; k++)
			{
				int r,g,b;
				
				// The index is advanced before the write, using the same mappings as decodeYUV.
				switch(rotation){
				case R_0:
					if(sy==width){
						sy=0;
						sx--;
						i=sx;
					}
					else
						i+=height;
					sy++;
					break;
				case R_90:
					if(sx==-1){
						sx=width-1;
						sy--;
					}
					i--;
					sx--;
					break;
				case R_180:
					if(sy==-1){
						sy=width-1;
						sx++;
						i=sx+(width-1)*height;
					}
					else
						i-=height;
					sy--;
					break;
				case R_270:
					if(sx==width){
						sx=0;
						sy++;
					}
					i++;
					sx++;
					break;
				}
			
				// Masking with 0xff turns the signed byte into 0..255 exactly, and putting that
				// value in all three channels gives grey.
				r=g=b=fg[pixPtr++] & 0xff;
				out[i] = 0xff000000 + (b << 16) + (g << 8) + r;
			}
		}

	}
	
	
	

	public static void sleep(long msec){
		// Negative values are skipped, because Thread.sleep throws IllegalArgumentException for
		// them; an interrupt ends the wait early and only prints the stack trace.
		if(msec>=0)
			try {
				Thread.sleep(msec);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}

	/**
	 * @param camera
	 * @return the largest supported preview size below 1024*512 pixels
	 */
	public static Camera.Size getLargestPreviewSize(Camera camera) {
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

		Camera.Size usedSize = null;
		long mostPixels = 0;
		for (Camera.Size size : sizes) {
			// Keeps the biggest size strictly under 524288 pixels: 800x600 (480000) qualifies and
			// 1024x768 does not. On a tie the first size listed is kept, and null is returned when
			// no size fits.
			if (size.height*size.width > mostPixels) {
				if (size.height*size.width < 1024*512) {
					usedSize = size;
					mostPixels = size.height*size.width;
				}
			}
		}

		return usedSize;
	}

	/**
	 * True only when the supported preview list holds an exact width and height match.
	 */
	public static boolean isValidPreviewSize(Camera camera, int w, int h)
	{
		List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();

		boolean ret = false;
		for (Camera.Size size : sizes) {
			if (size.height == h && size.width == w) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment
	.getExternalStorageDirectory().toString() + "/FastBurstCamera";
	/**
	 * This field must stay below CAMERA_IMAGE_BUCKET_NAME because static fields initialise in text
	 * order; declared earlier, it would pass null to getBucketId.
	 */
	public static final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);

	public static boolean gotoCameraImageGallery(Activity context) {
		return gotoGallery(context, 1, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
	}

	/**
	 * Lowercasing first gives one id to paths that differ only in letter case.
	 */
	public static String getBucketId(String path) {
		return String.valueOf(path.toLowerCase().hashCode());
	}

	private static boolean gotoGallery(Activity context, int windowTitleId, int mediaTypes) {
	
		// Filters by the application's current save location, not by CAMERA_IMAGE_BUCKET_NAME. The
		// cast requires the activity's Application to be a FastBurstCameraApplication.
		Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				.buildUpon()
				.appendQueryParameter("bucketId", getBucketId(
						((FastBurstCameraApplication) context.getApplication()).getSaveLocation()))
				.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, targetUri);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("windowTitle", "FastBurstCamera");
		intent.putExtra("mediaTypes", mediaTypes);
		
		boolean result = false;
		// Returns false instead of throwing when no installed app handles the view intent.
		try {
			context.startActivity(intent);
			result = true;
		} catch (ActivityNotFoundException e) {
			Log.e("insta", "Could not start gallery activity", e);
		}
		
		return result;
	}

	/**
	 * Unlike sleep, negative times are not filtered out, and an interrupt is swallowed silently.
	 */
	public static void safeSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Null and zero-length strings both count as empty; a string of spaces does not.
	 */
	public static boolean isEmpty(String s) {
		return s==null || s.equals("");
	}
	
	/**
	 * Face detection runs on a frame halved in each dimension.
	 */
	public static final int FACE_IMAGE_SCALE_FACTOR = 2;
	
	public static int getFacesFromYuv(
			int[] 			outb,
			byte[]			yuv,
			RotationManager.Rotation	rotation,
			int 			fullwidth,
			int 			fullheight) {
		int div = FACE_IMAGE_SCALE_FACTOR;
		Util.decodeYUVSmaller(outb, yuv, fullwidth, fullheight, rotation, div);
		Log.i("face", "detection faces");
		int width = fullwidth/div;	
		int height = fullheight/div;

		Log.i("gylle","ROT : " + rotation + " w=" + width  + " h=" + height);

		android.graphics.Bitmap bitmap;
		android.media.FaceDetector detector;
		// Only R_0 and R_180 write rows of length height, so for them the bitmap takes height as
		// its width; R_90 and R_270 keep the w by h layout.
		if (rotation==RotationManager.Rotation.R_270 || rotation==RotationManager.Rotation.R_90) {
			bitmap = android.graphics.Bitmap.createBitmap(outb, width, height, Bitmap.Config.RGB_565);
			
			// The detector is built for one face, so count is at most 1 even though the result
			// array has ten slots.
			detector = new android.media.FaceDetector(width, height, 1);
		}
		else
		{
			bitmap = android.graphics.Bitmap.createBitmap(outb, height, width, Bitmap.Config.RGB_565);
			
			detector = new android.media.FaceDetector(height, width, 1);
		}

		
		Log.i("gylle","BITMAP w=" + bitmap.getWidth() + " h=" + bitmap.getHeight());
		android.media.FaceDetector.Face facesFound[] = new android.media.FaceDetector.Face[10];
		int count = detector.findFaces(bitmap, facesFound);
		if (count>0)
			Log.i("face","Found face");
		
		// The bitmap is only needed for detection, so its pixels are freed before returning; outb
		// still holds the decoded image.
		bitmap.recycle();
		
		return count;
	}

}
