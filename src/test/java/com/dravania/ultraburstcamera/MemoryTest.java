/*
 * Checks the two buffer pools: the pool size, array length, lending, exhaustion and return of
 * ByteArrayManager, and the null BufferManager gives once its one set is taken.
 */
package com.dravania.ultraburstcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravania.ultraburstcamera.memory.BufferManager;
import com.dravania.ultraburstcamera.memory.ByteArray;
import com.dravania.ultraburstcamera.memory.ByteArrayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryTest {

	@Test
	public void byteArrayPoolIsCappedByFlavourAndLends() {
		ByteArrayManager bam = new ByteArrayManager();
		// For the same 4x2 size the flag picks the pool size: 20 arrays with false and 50 with
		// true.
		assertEquals(20, bam.allocateArrays(4, 2, false));
		// 24 bytes is 4 * 2 * 3; with true below, an array holds 8, which is 4 * 2.
		assertEquals(24, bam.getFreeBuffer().getData().length);
		assertEquals(50, bam.allocateArrays(4, 2, true));
		ByteArray lent = bam.getFreeBuffer();
		assertEquals(8, lent.getData().length);
		// Stats read free/total, so lending one array out of 50 leaves 49.
		assertEquals("49/50", bam.getStats());
		while (bam.hasFreeBuffer()) {
			bam.getFreeBuffer();
		}
		// An empty pool gives null rather than blocking.
		assertNull(bam.getFreeBuffer());
		bam.returnBuffer(lent);
		assertEquals("1/50", bam.getStats());
		assertEquals(lent, bam.getFreeBuffer());
	}

	@Test
	public void bufferManagerGivesNullWhenNoSetIsFree() {
		BufferManager bm = new BufferManager(1, 4, 2);
		assertEquals(32, bm.getFreeBufferSet().getPixels().length);
		assertNull(bm.getFreeBufferSet());
	}
}
