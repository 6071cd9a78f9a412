/*
 * Shows a popup window at an absolute screen position measured from the top-left corner: x is the
 * anchor's horizontal centre plus xoff, and y is yoff plus 500.
 */
package com.x.view;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class XPopupWindow extends PopupWindow {

	public XPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}

	/**
	 * 以锚点水平中心加 xoff 为横坐标、yoff + 500 为纵坐标显示
	 */
	public void showAsPullUp(View anchor, int xoff, int yoff) {
		int[] location = new int[2];
		int[] anchor_xy = new int[2];
		
		anchor.getLocationOnScreen(location);
		// Example: an anchor whose left edge is at 100 and whose width is 200, with xoff 10, gives
		// x = 100 + 100 + 10 = 210.
		anchor_xy[0] = location[0] + anchor.getWidth() / 2;
		anchor_xy[1] = location[1];
		
		super.showAtLocation(anchor, Gravity.LEFT|Gravity.TOP,
				anchor_xy[0] + xoff,yoff+500);
	} 

}
