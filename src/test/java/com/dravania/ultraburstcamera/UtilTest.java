/*
 * Checks Util's YUV decoders on tiny NV21 frames holding one luma mark, reading where and how the
 * mark lands, then their argument checks and the preview-size helpers against a Robolectric
 * camera.
 */
package com.dravania.ultraburstcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.hardware.Camera;

import com.dravania.ultraburstcamera.core.Util;
import com.dravania.ultraburstcamera.platform.RotationManager.Rotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/** An NV21 frame, black but for luma 100 at (row, column); chroma neutral. */
	private static byte[] marked(int width, int height, int row, int column) {
		// Luma takes width*height bytes and interleaved chroma half that again, so 12 bytes for
		// 4x2.
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int i = width * height; i < nv21.length; i++) {
			nv21[i] = (byte) 129; // this decoder's zero chroma
		}
		nv21[row * width + column] = 100;
		return nv21;
	}

	private static int indexOf(int[] pixels, int value) {
		for (int i = 0; i < pixels.length; i++) {
			if (pixels[i] == value) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void decodersTurnTheImageByRotation() {
		int[] expected = { 1, 7, 6, 0 }; // R_0, R_90, R_180, R_270
		int marked = 0xff646464;
		for (Rotation rotation : Rotation.values()) {
			int[] colour = new int[8];
			int[] grey = new int[8];
			// Under R_270 the mark stays at index 0, its place in the source frame; the other
			// turns move it to 1, 7 or 6.
			Util.decodeYUV(colour, marked(4, 2, 0, 0), 4, 2, rotation);
			Util.decodeYUVasBlackWhite(grey, marked(4, 2, 0, 0), 4, 2, rotation);
			assertEquals(rotation.name(), expected[rotation.ordinal()], indexOf(colour, marked));
			assertEquals(rotation.name(), expected[rotation.ordinal()], indexOf(grey, marked));
		}
		// every second row and column of an 8x4 frame, (2,2) landing at (1,1) of the 4x2 result
		int[] small = new int[8];
		Util.decodeYUVSmaller(small, marked(8, 4, 2, 2), 8, 4, Rotation.R_270, 2);
		// Row 1, column 1 of a 4-wide result is 1*4+1 = 5.
		assertEquals(5, indexOf(small, marked));
		Util.decodeYUVSmaller(small, marked(8, 4, 2, 2), 8, 4, Rotation.R_0, 2);
		assertEquals(2, indexOf(small, marked));
	}

	@Test
	public void colourAndGreyMapLumaAndChroma() {
		byte[] frame = marked(2, 2, 0, 0);
		frame[1] = (byte) 255;
		frame[4] = (byte) 169; // cb 40
		int[] out = new int[4];
		// Bytes 0 to 3 are luma and 4, 5 the single chroma pair, so both pixels share cb 40 and
		// neutral cr.
		Util.decodeYUV(out, frame, 2, 2, Rotation.R_270);
		// blue = y + 1.75 cb, green = y - 0.17 cb, red in the low byte; luma 255 decodes as 254
		assertEquals(0xff000000 | (170 << 16) | (93 << 8) | 100, out[0]);
		// Blue 254 + 1.75*40 = 324 is held at 255; green 254 - 6.8 truncates to 247, as 93.2
		// became 93.
		assertEquals(0xff000000 | (255 << 16) | (247 << 8) | 254, out[1]);
		Util.decodeYUVasBlackWhite(out, frame, 2, 2, Rotation.R_270);
		// Chroma is ignored and luma fills all three bytes, keeping 255 where the colour decoder
		// gave 254.
		assertEquals(0xff646464, out[0]);
		assertEquals(0xffffffff, out[1]);
	}

	@Test
	public void decodersRefuseMissingOrShortBuffers() {
		byte[] frame = new byte[12];
		Object[][] calls = { { null, frame }, { new int[7], frame }, { new int[8], null },
				{ new int[8], new byte[7] } };
		for (Object[] call : calls) {
			// fail's AssertionError escapes both catches, so a call that returns fails the test;
			// null arguments must raise NullPointerException, 7-element buffers
			// IllegalArgumentException.
			try {
				Util.decodeYUV((int[]) call[0], (byte[]) call[1], 4, 2, Rotation.R_0);
				fail();
			} catch (NullPointerException expected) {
				assertTrue(call[0] == null || call[1] == null);
			} catch (IllegalArgumentException expected) {
				assertTrue(call[0] != null && call[1] != null);
			}
		}
	}

	@Test
	public void previewSizeRules() {
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("preview-size-values", "320x240,1024x768,640x480");
		camera.setParameters(parameters);
		// 1024x768 is passed over here, leaving 640x480 and, alone, null, though
		// isValidPreviewSize accepts it in width-by-height order.
		Camera.Size largest = Util.getLargestPreviewSize(camera);
		assertEquals(640, largest.width);
		assertEquals(480, largest.height);
		assertTrue(Util.isValidPreviewSize(camera, 1024, 768));
		assertTrue(!Util.isValidPreviewSize(camera, 768, 1024));

		parameters.set("preview-size-values", "1024x768");
		camera.setParameters(parameters);
		assertNull(Util.getLargestPreviewSize(camera));
	}
}
