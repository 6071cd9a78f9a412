// Stand-in for the FlycoDialog SDK, written for this app: title, content and a row of buttons.
package com.flyco.dialog.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;

abstract class AlertBase<T extends AlertBase<T>> extends BaseDialog<T> {
    private String title = "提示";
    private String content = "";
    private int titleTextColor = Views.TEXT;
    private float titleTextSize = 20;
    int style;
    final String[] btnTexts;
    private TextView titleV, contentV;
    private TextView[] buttons;

    AlertBase(Context context, String... btnTexts) {
        super(context);
        this.btnTexts = btnTexts;
        widthScale(0.85f);
    }

    /** Tap on button i (left to right). */
    abstract void onBtn(int i);

    public T title(String title) {
        this.title = title;
        return self();
    }

    public T titleTextColor(int color) {
        this.titleTextColor = color;
        return self();
    }

    public T titleTextSize(float sp) {
        this.titleTextSize = sp;
        return self();
    }

    public T content(String content) {
        this.content = content;
        return self();
    }

    @Override
    public View onCreateView() {
        int pad = dp2px(16);
        LinearLayout root = Views.column(context, dp2px(5));
        titleV = Views.text(context, titleTextSize, true, pad);
        contentV = Views.text(context, 16, false, pad);
        root.addView(titleV);
        root.addView(contentV);
        LinearLayout row = new LinearLayout(context);
        buttons = new TextView[btnTexts.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = Views.button(context, btnTexts[i], dp2px(12));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            lp.setMargins(dp2px(1), dp2px(1), dp2px(1), 0);
            row.addView(buttons[i], lp);
        }
        root.addView(row);
        return root;
    }

    @Override
    public boolean setUiBeforShow() {
        titleV.setText(title);
        titleV.setTextColor(titleTextColor);
        titleV.setTextSize(titleTextSize);
        titleV.setGravity(style == 1 ? Gravity.CENTER : Gravity.START);
        contentV.setText(content);
        contentV.setGravity(style == 1 ? Gravity.CENTER : Gravity.START);
        for (int i = 0; i < buttons.length; i++) {
            final int k = i;
            buttons[i].setText(btnTexts[i]);
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtn(k);
                }
            });
        }
        return false;
    }
}
