// Stand-in for the FlycoDialog SDK (CornerUtils), written for this app.
package com.flyco.dialog.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class CornerUtils {

    /** A solid shape of bgColor with all corners rounded by radius px. */
    public static Drawable cornerDrawable(int bgColor, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(bgColor);
        d.setCornerRadius(radius);
        return d;
    }
}
