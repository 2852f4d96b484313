package com.dravania.ultraburstcamera.activities;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.dravania.ultraburstcamera.R;
import com.dravania.ultraburstcamera.platform.FastBurstCameraApplication;

/**
 * Lets the user pick the preview resolution among the sizes the camera offers.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference has to be loaded from XML before findPreference below can return it.
		addPreferencesFromResource(R.xml.preferences);

		// Values are "WxH", the form FastBurstCameraApplication.getSelectedSize parses.
		String[] resolutions = ((FastBurstCameraApplication) getApplication()).getResolutions();
		// Entries and values are the same strings, so the stored value is exactly the label the
		// user picked.
		ListPreference resolutionPref = (ListPreference) findPreference("resolutionPref");
		resolutionPref.setEntries(resolutions);
		resolutionPref.setEntryValues(resolutions);
	}
}
