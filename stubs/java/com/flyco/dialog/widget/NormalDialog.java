// Stand-in for the FlycoDialog SDK (NormalDialog), written for this app: two buttons.
package com.flyco.dialog.widget;

import android.content.Context;

import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;

public class NormalDialog extends AlertBase<NormalDialog> {
    private OnBtnLeftClickL left;
    private OnBtnRightClickL right;

    public NormalDialog(Context context) {
        super(context, "取消", "确定");
    }

    /** 1: title and content centred. */
    public NormalDialog style(int style) {
        this.style = style;
        return this;
    }

    public NormalDialog btnText(String leftText, String rightText) {
        btnTexts[0] = leftText;
        btnTexts[1] = rightText;
        return this;
    }

    public void setOnBtnLeftClickL(OnBtnLeftClickL l) {
        left = l;
    }

    public void setOnBtnRightClickL(OnBtnRightClickL l) {
        right = l;
    }

    @Override
    void onBtn(int i) {
        if (i == 0 && left != null) left.onBtnLeftClick();
        else if (i == 1 && right != null) right.onBtnRightClick();
        else dismiss();
    }
}
