/*
 * Runs the recorder through a five-frame burst and prints what it shows and stored instead of
 * asserting, so it fails only when a step throws. Labels and database are read only after
 * awaitWriter returns; the database pass lists each burst with its picture count, then decodes
 * every picture file to report its size and whether its centre pixel is grey.
 */
package com.dravania.ultraburstcamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.dravania.ultraburstcamera.activities.RecorderActivity;
import com.dravania.ultraburstcamera.db.dao.Burst;
import com.dravania.ultraburstcamera.db.dao.BurstDatabaseHelper;
import com.dravania.ultraburstcamera.db.dao.Picture;
import com.dravania.ultraburstcamera.platform.FastBurstCameraApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (README: mvn -q test -Dtest=Start): the launcher activity on the
 * described phone, a held shutter for five frames, then what the app shows and wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		RecorderActivity activity = Phone.startRecorder().get();
		System.out.println("Started " + activity.getClass().getSimpleName() + ", saving to "
				+ ((FastBurstCameraApplication) activity.getApplication()).getSaveLocation());
		Phone.burst(activity, 5);
		Phone.awaitWriter(activity);
		System.out.println("Info label: " + text(activity, R.id.fastrecordinfo));
		System.out.println("Progress text: " + text(activity, R.id.writingtocardtext));
		BurstDatabaseHelper db = new BurstDatabaseHelper(activity);
		for (Burst burst : db.getBursts()) {
			System.out.println("Burst " + burst.getId() + " at " + burst.getTimestamp() + ": "
					+ db.getNoOfPicturesInBurst(burst.getId()) + " pictures");
			for (Picture picture : db.getPicturesInBurst(burst.getId())) {
				// decodeFile returns null for a file it cannot decode, so such a picture ends the
				// run with a NullPointerException at getPixel.
				Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
				int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
				// Grey when the low, middle and high colour bytes match; the alpha byte is not
				// compared.
				boolean grey = (pixel & 0xff) == ((pixel >> 8) & 0xff) && (pixel & 0xff) == ((pixel >> 16) & 0xff);
				System.out.println("  picture " + picture.getId() + ": " + picture.getPath() + " "
						+ bitmap.getWidth() + "x" + bitmap.getHeight() + (grey ? " black-and-white" : " colour"));
			}
		}
	}

	private static String text(RecorderActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
