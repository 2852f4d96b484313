/*
 * Builds a zoom row with a title, a SeekBar and a label showing the current zoom ratio. The title,
 * listener and initial value are applied only when getActionItem inflates the layout. The zoom
 * label can also be updated later through setZoomText.
 */
package com.dravania.ultraburstcamera.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravania.ultraburstcamera.R;

public class SeekbarActionItem implements ActionItem {

	private String title;
	private SeekBar.OnSeekBarChangeListener listener;
	private String zoomText = "1.0x";
	private TextView zoomTextView;
	private int initialZoomValue;

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Before inflation only the stored text changes. After inflation, the label of the most
	 * recently built view is updated too.
	 */
	public void setZoomText(String zoomText) {
		this.zoomText = zoomText;
		if (zoomTextView != null) {
			zoomTextView.setText(zoomText);
		}
	}

	public String getTitle() {
		return title;
	}

	public View getActionItem(LayoutInflater inflater) {
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.action_seekbar_item, null);
		TextView titleTxt = (TextView) ll.findViewById(R.id.title);
		zoomTextView = (TextView) ll.findViewById(R.id.zoomText);
		SeekBar seek = (SeekBar) ll.findViewById(R.id.seek);
		if (title != null)
			titleTxt.setText(title);
		if (listener != null)
			seek.setOnSeekBarChangeListener(listener);
        // The SeekBar maximum comes from the layout, so the initial value is clamped to it. The
        // listener is already attached and may be told of this change with fromUser false.
        seek.setProgress(initialZoomValue);
        // Pushes the text stored before inflation into the newly found label.
        setZoomText(this.zoomText);
		return ll;
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) { 
		this.listener = listener;
	}

	public void setInitialZoomValue(int zoomValue) {
		this.initialZoomValue = zoomValue;
		
	}

}
