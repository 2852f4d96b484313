package com.dravania.ultraburstcamera.stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's native face detector: FaceDetector's own Java checks still run, and
 * its native detect reports the number of faces a test has set, none unless set. The count is
 * kept for the whole run, so a test that relies on it sets it.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {

	private static int faceCount;

	public static void setFaceCount(int count) {
		faceCount = count;
	}

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		// Bitmap ignored, unlike real detection.
		return faceCount;
	}
}
