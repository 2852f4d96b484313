/*
 * Callback that PreviewControl notifies with the Camera once it has been opened and configured.
 */
package com.dravania.ultraburstcamera.controls;

import android.hardware.Camera;

public interface CameraInitListener {
	public void OnCameraInitialized(Camera camera);
}
