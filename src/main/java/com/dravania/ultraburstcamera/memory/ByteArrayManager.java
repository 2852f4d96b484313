/*
 * Preallocates as many equal-sized image byte arrays as the heap allows, up to a cap, then lends
 * them out from a stack and takes them back. allocateArrays must run first, because it creates the
 * stack that every other method reads or locks on. Borrowing, returning, releasing and the empty
 * check lock the stack; getStats and getCurrentSize only read its size.
 */
package com.dravania.ultraburstcamera.memory;

import android.util.Log;

import java.util.Stack;

public class ByteArrayManager {

	Stack<ByteArray> byteArrays;

	/**
	 * Number of arrays kept after allocation; getStats reports the free count over this value.
	 */
	int maxSize = 0;

	public void releaseArrays() {
		Log.i("insta", "releasing " + byteArrays.size() + " byte arrays");
		synchronized (byteArrays) {
			for (ByteArray arr : byteArrays) {
				arr.release();
			}
			byteArrays.clear();
		}
	}

	/**
	 * Returns the number of arrays allocated
	 */
	public int allocateArrays(int width, int height, boolean blackWhite) {
		// Black-and-white frames take 1 byte per pixel and colour frames 3, so a 640x480 colour
		// frame needs 921,600 bytes per array.
		int bytesPrPixel = blackWhite == true ? 1 : 3;
		System.gc();
		boolean memOut = false;
		int maxBuffers = blackWhite == true ? 50 : 20;
		boolean memSafeOut = false;
		byteArrays = new Stack<ByteArray>();
		int singleSize = width * height * bytesPrPixel;
		do {
			try {
				ByteArray arr = new ByteArray(singleSize);
				byteArrays.add(arr);
				Log.i("instaburst", "allocated picture");
				Log.i("instaburst", "Memory tot:" + Runtime.getRuntime().totalMemory() + " free:"
						+ Runtime.getRuntime().freeMemory() + " max:" + Runtime.getRuntime().maxMemory());
				// This is the heap the runtime may still claim; with 921,600-byte arrays the loop
				// stops once it drops below 10,485,760 bytes, since that is larger than five
				// arrays (4,608,000).
				long leftMem = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
				if (leftMem < singleSize * 5 || leftMem < 1024 * 1024 * 10) {
					// no exception yet, but the heap is nearly used up - stop here
					memSafeOut = true;
				}

			} catch (OutOfMemoryError e) {
				Log.i("instaburst", "failed allocation - start release cycle");
				memOut = true;
			}

		} while (memOut == false && memSafeOut == false && byteArrays.size() < maxBuffers);

		// subtract 4 arrays
		if (memOut) {
			// After an OutOfMemoryError, up to four arrays are dropped from the bottom of the
			// stack so their memory can be reclaimed by the gc call below.
			for (int i = 0; i < 4; i++) {
				if (byteArrays.size() > 0) {
					byteArrays.remove(0);
				}
			}
		}

		maxSize = byteArrays.size();

		System.gc();

		return byteArrays.size();
	}

	public ByteArray getFreeBuffer() {
		synchronized (byteArrays) {
			if (byteArrays.isEmpty()) {
				return null;
			} else {
				// Pop hands out the most recently returned array first.
				return byteArrays.pop();
			}
		}
	}

	public String getStats() {
		return byteArrays.size() + "/" + maxSize;
	}

	public void returnBuffer(ByteArray arr) {
		synchronized (byteArrays) {
			byteArrays.push(arr);
		}
	}

	public int getMax() {
		return maxSize;
	}

	public int getCurrentSize() {
		return byteArrays.size();
	}

	public boolean hasFreeBuffer() {
		synchronized (byteArrays) {
			return !byteArrays.isEmpty();
		}

	}
}
