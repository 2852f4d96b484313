package com.dravania.ultraburstcamera.memory;

/**
 * Encapsulates a pixel bytearray of w*h*4 bytes
 *
 */
public class BufferSet {	
	private static int BYTES_PR_PIXEL = 4;
	private byte[] pixels;
	
	public BufferSet(int w,int h){
		// Example: 640x480 gives 640*480*4 = 1,228,800 bytes. Large sizes can overflow int.
		pixels = new byte[w*h*BYTES_PR_PIXEL];
	}

	public byte[] getPixels() {
		return pixels;
	}	
}
