/*
 * Wraps one image-sized byte array together with the timestamp, burst id and rotation recorded for
 * it, all of which are set after construction through setters.
 */
package com.dravania.ultraburstcamera.memory;

import com.dravania.ultraburstcamera.platform.RotationManager;

/**
 * Holds an image
 */
public class ByteArray {

	private byte[] data;
	private long timestamp;
	private long burstId;

	public long getBurstId() {
		return burstId;
	}

	public void setBurstId(long burstId) {
		this.burstId = burstId;
	}

	public RotationManager.Rotation getRotation() {
		return rotation;
	}

	/**
	 * Stays null until setRotation is called.
	 */
	private RotationManager.Rotation rotation;

	public ByteArray(int sz) {
		data = new byte[sz];
	}

	/**
	 * After release, getData returns null, and the object can't be refilled because no setter
	 * assigns a new array.
	 */
	public void release() {
		data = null;
	}

	public byte[] getData() {
		return data;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setRotation(RotationManager.Rotation rotation) {
		this.rotation = rotation;
	}
}
