// Stand-in for the FlycoDialog SDK, written for this app: the views its dialogs are built from.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;

final class Views {
    static final int TEXT = Color.parseColor("#222222");
    static final int BUTTON_TEXT = Color.parseColor("#1565C0");

    static LinearLayout column(Context c, float radius) {
        LinearLayout l = new LinearLayout(c);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setBackground(CornerUtils.cornerDrawable(Color.WHITE, radius));
        return l;
    }

    static TextView text(Context c, float sp, boolean bold, int pad) {
        TextView t = new TextView(c);
        t.setTextColor(TEXT);
        t.setTextSize(sp);
        if (bold) t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    /** A flat button: light grey, darker while pressed, blue text. */
    static TextView button(Context c, String label, int pad) {
        TextView b = text(c, 16, false, pad);
        b.setText(label);
        b.setTextColor(BUTTON_TEXT);
        b.setGravity(Gravity.CENTER);
        b.setClickable(true);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#D0D0D0")));
        bg.addState(new int[0], new ColorDrawable(Color.parseColor("#F2F2F2")));
        b.setBackground(bg);
        return b;
    }
}
