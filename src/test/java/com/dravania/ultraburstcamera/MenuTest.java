/*
 * Drives each options-menu entry of the recorder and follows the intent or dialog it produces. The
 * entries covered are gallery, info, problem report, preferences, burst list, faces and exit,
 * along with the image viewer and the zoom seek-bar item. select clicks a menu item and returns
 * the next started intent. open checks that intent's target class and then builds that activity
 * from it.
 */
package com.dravania.ultraburstcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravania.ultraburstcamera.activities.RecorderActivity;
import com.dravania.ultraburstcamera.activities.ViewImageActivity;
import com.dravania.ultraburstcamera.controls.QuickAction;
import com.dravania.ultraburstcamera.controls.SeekbarActionItem;
import com.dravania.ultraburstcamera.core.Util;
import com.dravania.ultraburstcamera.db.dao.BurstDatabaseHelper;
import com.dravania.ultraburstcamera.db.dao.Picture;
import com.dravania.ultraburstcamera.platform.FastBurstCameraApplication;
import com.dravania.ultraburstcamera.stubs.ShadowFaceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Field initializers run for each test instance, so every test starts with a newly launched
	 * recorder whose surface is open.
	 */
	private ActivityController<RecorderActivity> controller = Phone.startRecorder();
	private RecorderActivity activity = controller.get();

	private Intent select(int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		// This is null when the menu item started nothing, as the second gallery click expects.
		return shadowOf(activity).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// Confirms the intent targets the expected class before building the activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private List<Picture> burstOfThree() {
		// A background writer saves the three frames; awaitWriter waits until every buffer is back
		// in the pool before the database is read.
		Phone.burst(activity, 3);
		Phone.awaitWriter(activity);
		BurstDatabaseHelper db = new BurstDatabaseHelper(activity);
		// Index 0 is the only burst at this point.
		return db.getPicturesInBurst(db.getBursts().get(0).getId());
	}

	@Test
	public void galleryOpensPicturesElseToastsSaveLocation() {
		Intent gallery = select(R.id.gallery);
		assertEquals(Intent.ACTION_VIEW, gallery.getAction());
		String saveLocation = ((FastBurstCameraApplication) activity.getApplication()).getSaveLocation();
		// The view intent narrows the gallery to the bucket id of the save folder.
		assertEquals(Util.getBucketId(saveLocation), gallery.getData().getQueryParameter("bucketId"));
		// With checkActivities(true), startActivity fails when nothing resolves the intent, which
		// sends the app down its toast path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(select(R.id.gallery));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saveLocation));
	}

	@Test
	public void infoShowsBuffersResolutionAndSaveLocation() {
		select(R.id.info);
		String message = dialogMessage();
		// 50 is the buffer pool size, and 640 x 480 is the default preview size.
		assertTrue(message.contains("Buffers :\t 50"));
		assertTrue(message.contains("640 x 480"));
		assertTrue(message.contains("/UltraBurstCamera"));
	}

	@Test
	public void reportProblemMailCarriesCameraParameters() {
		Intent chooser = select(R.id.reportproblem);
		// The send intent is wrapped in a chooser, so it is taken out of EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The newlines on both sides make this match a whole key=value line of the parameter dump.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\npreview-size=640x480\n"));
	}

	@Test
	public void preferencesOfferPreviewSizesAndChangedSizeAsksForRestart() {
		PreferenceActivity preferences = open(com.dravania.ultraburstcamera.activities.Preferences.class,
				select(R.id.preferences));
		ListPreference resolution = (ListPreference) preferences.findPreference("resolutionPref");
		// The entry values are the sizes the shadow camera supports, in WxH form.
		assertEquals(Arrays.asList("320x240", "640x480"), Arrays.asList(resolution.getEntryValues()));

		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("resolutionPref", "320x240").commit();
		Phone.deliverFrames(activity, 1);
		// Takes the recorder through stop and restart, as leaving the app and returning to it
		// would.
		controller.pause().stop().restart().start().resume();
		Phone.openSurface(activity);
		// A stored size that differs from the running one must bring up the restart dialog once
		// the surface opens again.
		assertTrue(dialogMessage().startsWith("Resolution setting have changed"));
	}

	@Test
	public void burstListShowsBurstsAndOpensViewerAtFirstPicture() {
		List<Picture> pictures = burstOfThree();
		// An empty burst is added after the real one; row 0 must still be the three-picture burst,
		// and clicking row 1 must start nothing.
		new BurstDatabaseHelper(activity).addBurst(System.currentTimeMillis());
		Activity list = open(com.dravania.ultraburstcamera.activities.BurstListActivity.class,
				select(R.id.burstlist));
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		// A null convertView makes the adapter inflate a new row and count its pictures the first
		// time it is shown.
		View row = listView.getAdapter().getView(0, null, listView);
		assertEquals("3 pictures", ((TextView) row.findViewById(R.id.bottomtext)).getText());
		// The pattern matches the adapter's yyyy-MM-dd HH:mm:ss format.
		assertTrue(((TextView) row.findViewById(R.id.toptext)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		shadowOf(listView).performItemClick(1);
		assertNull(shadowOf(list).getNextStartedActivity());
		shadowOf(listView).performItemClick(0);
		Intent viewer = shadowOf(list).getNextStartedActivity();
		// The viewer is asked to open at the burst's first picture.
		assertEquals(pictures.get(0).getId(), viewer.getLongExtra("pictureid", -1));
	}

	@Test
	public void imageViewerStepsThroughBurstAndStopsAtEnds() {
		List<Picture> pictures = burstOfThree();
		Intent intent = new Intent(activity, ViewImageActivity.class)
				.putExtra("pictureid", pictures.get(0).getId());
		Activity viewer = open(ViewImageActivity.class, intent);
		TextView info = (TextView) viewer.findViewById(R.id.burstinfo);
		assertNotNull(((ImageView) viewer.findViewById(R.id.zoomimage)).getDrawable());
		// Stepping left from the first picture is ignored, so the counter stays at 1 / 3.
		viewer.findViewById(R.id.leftbutton).performClick();
		assertEquals("1 / 3", info.getText().toString());
		// Three right clicks from position 0 stop at the last picture: two steps move and the
		// third is ignored.
		for (int i = 0; i < 3; i++) {
			viewer.findViewById(R.id.rightbutton).performClick();
		}
		assertEquals("3 / 3", info.getText().toString());
		viewer.findViewById(R.id.leftbutton).performClick();
		assertEquals("2 / 3", info.getText().toString());
		// Id 99 is not in the database, so the viewer finishes itself in onCreate.
		assertTrue(open(ViewImageActivity.class, intent.putExtra("pictureid", 99L)).isFinishing());
	}

	@Test
	public void facesRunsDetectionOnPreviewFrames() {
		Phone.deliverFrames(activity, 1);
		Activity faces = open(com.dravania.ultraburstcamera.activities.FaceDetectActivity.class,
				select(R.id.faces));
		Phone.openSurface(faces);
		// The stub detector reports one face for the next frame.
		ShadowFaceDetector.setFaceCount(1);
		shadowOf(Phone.camera(faces)).invokePreviewCallback(Phone.frame());
		boolean found = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("face")) {
			// Any matching line is enough; other lines under the tag are ignored.
			found |= item.msg.equals("Found face");
		}
		assertTrue(found);
	}

	@Test
	public void exitAsksAndFinishesOnlyOnYes() {
		select(R.id.exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog delivers its button click through a handler message, so the looper is run
		// before the check.
		ShadowLooper.idleMainLooper();
		assertFalse(activity.isFinishing());
		select(R.id.exit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void seekbarItemStartsAtInitialZoomAndUpdatesShownLabel() {
		SeekbarActionItem item = new SeekbarActionItem();
		// The value set before the popup is shown must become the seek bar's progress when the
		// item's view is built.
		item.setInitialZoomValue(2);
		QuickAction popup = new QuickAction(activity.findViewById(R.id.zoomButton));
		popup.addActionItem(item);
		popup.show();
		View shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(2, ((SeekBar) shown.findViewById(R.id.seek)).getProgress());
		// Set after the popup is showing, so the item must update the label that is already
		// inflated.
		item.setZoomText("2.0x");
		assertEquals("2.0x", ((TextView) shown.findViewById(R.id.zoomText)).getText().toString());
	}
}
