package com.dravania.ultraburstcamera.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravania.ultraburstcamera.R;
import com.dravania.ultraburstcamera.db.dao.Burst;
import com.dravania.ultraburstcamera.db.dao.BurstDatabaseHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * One row a burst: its date and time on top, its number of pictures below.
 */
public class BurstListAdapter extends ArrayAdapter<Burst> {

	private final int rowLayout;
	private final BurstDatabaseHelper dbHelper;
	/**
	 * Tests match the top line against this pattern, so changing it also changes what they expect.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public BurstListAdapter(Context context, int rowLayout, List<Burst> bursts) {
		super(context, rowLayout, bursts);
		this.rowLayout = rowLayout;
		this.dbHelper = new BurstDatabaseHelper(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one. Both text fields are rewritten below,
		// so nothing from the earlier burst remains.
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		}
		Burst burst = getItem(position);
		// getBursts leaves the count at -1, so it is counted the first time the row is shown.
		if (burst.getPictures() == -1) {
			// The count is stored on the Burst item, so scrolling back to the row does not query
			// again.
			burst.setPictures(dbHelper.getNoOfPicturesInBurst(burst.getId()));
		}
		((TextView) v.findViewById(R.id.toptext)).setText(dateFormat.format(burst.getTimestamp()));
		((TextView) v.findViewById(R.id.bottomtext)).setText(burst.getPictures() + " pictures");
		return v;
	}
}
