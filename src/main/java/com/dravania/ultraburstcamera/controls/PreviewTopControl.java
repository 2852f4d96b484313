/*
 * Overlay view that draws a focus indicator while focusing is under way and briefly tints itself
 * translucent white for a flash. Both states are set from outside, and each setter invalidates so
 * that onDraw picks them up.
 */
package com.dravania.ultraburstcamera.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dravania.ultraburstcamera.R;

public class PreviewTopControl extends View {
	private boolean flash = false;
	private Drawable focusBitmap;
	private boolean focusMode = false;

	public PreviewTopControl(Context context) {
		super(context);
		focusBitmap =context.getResources().getDrawable(R.drawable.focus_focusing);
	}

	public void activateFlash() {
		flash = true;
		invalidate();
	}
	
	public void setFocusMode(boolean focusOngoing){
		focusMode = focusOngoing;
		invalidate();
	}

	protected void onDraw(Canvas canvas) {
		if (focusMode){
			// The indicator is inset 100 px on the left and right and 50 px at the top and bottom.
			focusBitmap.setBounds(100, 50, getWidth()-100, getHeight()-50);
			focusBitmap.draw(canvas);
		}
		
		if (flash) {

			setBackgroundColor(0x66ffffff);
		} else {
			setBackgroundColor(0x00000000);
		}
		super.onDraw(canvas);

		// The flash is shown for a single frame only
		if (flash) {
			flash = false;
			// Invalidating after the flag is cleared forces one more draw, which resets the
			// background to transparent.
			invalidate();
		}
		
	}
}
