/*
 * Contract for menu entries that inflate their own view from a supplied LayoutInflater.
 */
package com.dravania.ultraburstcamera.controls;

import android.view.LayoutInflater;
import android.view.View;

public interface ActionItem {
	public View getActionItem(LayoutInflater layoutInflater);
}
