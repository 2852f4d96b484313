/*
 * Writes two bursts and three pictures, then reads them back by picture id, by burst and as a
 * count per burst.
 */
package com.dravania.ultraburstcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravania.ultraburstcamera.db.dao.BurstDatabaseHelper;
import com.dravania.ultraburstcamera.db.dao.Picture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BurstDatabaseHelperTest {

	@Test
	public void picturesReadBackIntoTheirFieldsAndCountPerBurst() {
		BurstDatabaseHelper db = new BurstDatabaseHelper(RuntimeEnvironment.getApplication());
		// Distinct timestamps let the test tell the two bursts apart when they are read back.
		long first = db.addBurst(1000);
		long second = db.addBurst(2000);
		long id = db.addPicture(first, 1234, "/a.jpg");
		db.addPicture(first, 1235, "/b.jpg");
		db.addPicture(second, 2001, "/c.jpg");

		Picture picture = db.getPicture(id);
		assertEquals("/a.jpg", picture.getPath());
		assertEquals(first, picture.getBurstId());
		assertEquals(1234, picture.getTimestamp());
		// An id that was never inserted gives null rather than a Picture.
		assertNull(db.getPicture(99));
		assertEquals(id, db.getPicturesInBurst(first).get(0).getId());
		// Index 1 holds the 2000 burst, so the list comes back in the order the bursts were added.
		assertEquals(2000, db.getBursts().get(1).getTimestamp());

		assertEquals(2, db.getNoOfPicturesInBurst(first));
		assertEquals(1, db.getNoOfPicturesInBurst(second));
		// A burst id with no rows counts 0 rather than failing.
		assertEquals(0, db.getNoOfPicturesInBurst(99));
	}
}
