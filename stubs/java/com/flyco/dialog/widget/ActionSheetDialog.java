// Stand-in for the FlycoDialog SDK (ActionSheetDialog), written for this app: a list at the bottom with a cancel button.
package com.flyco.dialog.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public class ActionSheetDialog extends ListBase<ActionSheetDialog> {

    /** animateView is not used here. */
    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context, items, true);
        widthScale(0.95f);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
