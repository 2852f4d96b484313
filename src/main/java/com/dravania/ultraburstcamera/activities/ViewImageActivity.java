/*
 * Displays one stored picture and lets the user step through the other pictures of the same burst.
 * onCreate looks the picture up by its id extra, loads the whole burst and finds the picture's
 * index in it. Every display then goes through showPicture, which keeps current as the index on
 * screen; the two button listeners only ask it for the neighbouring index.
 */
package com.dravania.ultraburstcamera.activities;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravania.ultraburstcamera.R;
import com.dravania.ultraburstcamera.db.dao.BurstDatabaseHelper;
import com.dravania.ultraburstcamera.db.dao.Picture;

import java.util.List;

/**
 * Shows the picture named by the "pictureid" extra; the left and right buttons step through the
 * other pictures of its burst.
 */
public class ViewImageActivity extends Activity {

	/**
	 * Loaded once in onCreate; showPicture checks every position against its size.
	 */
	private List<Picture> pictures;
	private int current;
	private ImageView image;
	private TextView burstInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewimage);
		image = (ImageView) findViewById(R.id.zoomimage);
		burstInfo = (TextView) findViewById(R.id.burstinfo);

		BurstDatabaseHelper dbHelper = new BurstDatabaseHelper(this);
		// A missing extra yields -1, which is passed to getPicture like any other id.
		long pictureId = getIntent().getLongExtra("pictureid", -1);
		Picture picture = dbHelper.getPicture(pictureId);
		// An unknown id finishes the activity, and the return stops onCreate before it wires
		// buttons to an unset list.
		if (picture == null) {
			finish();
			return;
		}
		pictures = dbHelper.getPicturesInBurst(picture.getBurstId());
		for (int i = 0; i < pictures.size(); i++) {
			if (pictures.get(i).getId() == pictureId) {
				// The loop does not break, and with no match current keeps its default of 0.
				current = i;
			}
		}

		findViewById(R.id.leftbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicture(current - 1);
			}
		});
		findViewById(R.id.rightbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicture(current + 1);
			}
		});
		showPicture(current);
	}

	/**
	 * Positions outside the burst are ignored, so stepping stops at its first and last picture.
	 */
	private void showPicture(int position) {
		if (position < 0 || position >= pictures.size()) {
			return;
		}
		// current changes only after the bounds check, so a rejected step leaves the picture and
		// counter as they were.
		current = position;
		image.setImageBitmap(BitmapFactory.decodeFile(pictures.get(position).getPath()));
		// The counter is 1-based: position 2 of 3 pictures shows "3 / 3".
		burstInfo.setText((position + 1) + " / " + pictures.size());
	}
}
