/*
 * A GridView subclass that adds only the two-argument constructor used when inflating from XML.
 */
package com.x.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class XGridView extends GridView {
	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
