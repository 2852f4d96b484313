package com.dravania.ultraburstcamera.controls;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dravania.ultraburstcamera.R;

/**
 * Popup that holds action items and opens beside its anchor view, with an arrow pointing at it.
 */
public class QuickAction {

	/**
	 * Grows from the arrow and shrinks back into it, whichever side of the anchor the popup opens.
	 */
	public static final int ANIM_REFLECT = 4;

	private final View anchor;
	private final LayoutInflater inflater;
	private final View root;
	private final ViewGroup tracks;
	private final PopupWindow window;
	/**
	 * This is zero until set. Any value other than ANIM_REFLECT leaves the window's animation
	 * style untouched.
	 */
	private int animStyle;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());
		root = inflater.inflate(R.layout.popup, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup dismiss it.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		tracks.addView(item.getActionItem(inflater));
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	/**
	 * Opens above the anchor when it sits in the lower half of the screen, else below it.
	 */
	public void show() {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Measuring without constraints gives the popup's natural height, which is needed to place
		// it above the anchor.
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int screenHeight = anchor.getRootView().getHeight();
		// The root view's height stands in for the screen height. With a screen of 1280, an anchor
		// at y=700 is past 640 and opens above.
		boolean onTop = location[1] > screenHeight / 2;

		// Only one arrow shows: the down arrow when the popup is above the anchor, the up arrow
		// when it is below.
		root.findViewById(R.id.arrow_down).setVisibility(onTop ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.arrow_up).setVisibility(onTop ? View.GONE : View.VISIBLE);
		if (animStyle == ANIM_REFLECT) {
			window.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
		}

		// Above the anchor, the popup's bottom meets the anchor's top: an anchor at 900 with a
		// popup 200 tall gives y=700. Below, the popup starts at the anchor's bottom edge. In both
		// cases it is left-aligned with the anchor.
		int y = onTop ? location[1] - root.getMeasuredHeight() : location[1] + anchor.getHeight();
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], y);
	}
}
