// Stand-in for the FlycoDialog SDK (NormalTipDialog), written for this app: one button.
package com.flyco.dialog.widget;

import android.content.Context;

import com.flyco.dialog.listener.OnBtnClickL;

public class NormalTipDialog extends AlertBase<NormalTipDialog> {
    private OnBtnClickL listener;

    public NormalTipDialog(Context context) {
        super(context, "确定");
    }

    public NormalTipDialog btnText(String text) {
        btnTexts[0] = text;
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL l) {
        listener = l;
    }

    @Override
    void onBtn(int i) {
        if (listener != null) listener.onBtnClick();
        else dismiss();
    }
}
