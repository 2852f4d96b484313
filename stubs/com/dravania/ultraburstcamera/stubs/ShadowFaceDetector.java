package com.dravania.ultraburstcamera.stubs;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the phone's native face detector: FaceDetector's own Java checks still run, and
 * its native detect reports the number of faces a test has set, none unless set.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {

	private static int faceCount;

	public static void setFaceCount(int count) {
		faceCount = count;
	}

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		return faceCount;
	}

	@Resetter
	public static void reset() {
		faceCount = 0;
	}
}
