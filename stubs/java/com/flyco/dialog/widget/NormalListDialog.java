// Stand-in for the FlycoDialog SDK (NormalListDialog), written for this app.
package com.flyco.dialog.widget;

import android.content.Context;

public class NormalListDialog extends ListBase<NormalListDialog> {

    public NormalListDialog(Context context, String[] items) {
        super(context, items, false);
        widthScale(0.85f);
    }
}
