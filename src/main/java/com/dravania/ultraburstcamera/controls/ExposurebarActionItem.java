/*
 * Builds an exposure compensation row: a title, three labels for the minimum, middle and maximum
 * values, and a SeekBar whose range is a step count. Every setting is only stored by its setter
 * and applied when getActionItem inflates the layout. Settings must therefore be made before that
 * call, because later changes do not reach a view that is already built.
 */
package com.dravania.ultraburstcamera.controls;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravania.ultraburstcamera.R;

public class ExposurebarActionItem implements ActionItem {

	private String title;
	private SeekBar.OnSeekBarChangeListener listener;
	private String exposureMinText = "-1";
	private String exposureMidText = "0";
	private String exposureMaxText = "1";
	private TextView minText;
	private TextView maxText;
	private TextView midText;
	private int steps;
	private int initValue;

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The three strings are display text only. Steps becomes the SeekBar maximum, so with the
	 * default of 0 the bar has no travel.
	 */
	public void setExposureSettings(String min, String mid, String max, int steps) {
		this.exposureMinText = min;
		this.exposureMidText = mid;
		this.exposureMaxText = max;
		this.steps = steps;
	}

	public String getTitle() {
		return title;
	}

	public View getActionItem(LayoutInflater inflater) {
		View v = inflater.inflate(R.layout.action_exposurebar_item, null);
		TextView titleTxt = (TextView) v.findViewById(R.id.title);
		minText = (TextView) v.findViewById(R.id.minText);
		midText = (TextView) v.findViewById(R.id.midText);
		maxText = (TextView) v.findViewById(R.id.maxText);
		minText.setText(exposureMinText);
		midText.setText(exposureMidText);
		maxText.setText(exposureMaxText);
		SeekBar seek = (SeekBar) v.findViewById(R.id.exposure);
		if (title != null)
			titleTxt.setText(title);
		if (listener != null)
			seek.setOnSeekBarChangeListener(listener);
		// The maximum is set before the progress so initValue is not clamped to the layout's
		// earlier maximum. The listener is already attached, so it may be told of these changes
		// with fromUser false.
		seek.setMax(steps);
		seek.setProgress(initValue);
		return v;
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) { 
		this.listener = listener;
	}

	public void setValue(int value) {
		this.initValue = value;
	}

}
