/*
 * Shows a rounded white dialog with one text field and two buttons, built from dialog_custom_base.
 * onCreateView inflates the layout and caches the field and both buttons. Each
 * setOn...ButtonListener method changes a button's text, makes it visible and stores a callback.
 * setUiBeforShow wires each button to dismiss the dialog and then run its stored callback, if one
 * is set. Callers read the typed text through getDialogEditv, so the setters and the getter only
 * have real views to work on once onCreateView has run.
 */
package com.x.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.gartavia.runner.R;
import com.x.utils.ViewFindUtils;

/**
 * 通用提示对话框
 */
public class CustomEditDialog extends BaseDialog<CustomEditDialog> {
    /**
     * Both callbacks stay null until their setter runs; clicking a button that has no callback
     * only dismisses the dialog.
     */
    private OnPositiveButtonListener mOnPositiveButtonListener = null;
    private OnNegativeButtonListener mOnNegativeButtonListener = null;
    private EditText dialog_editv;
    private TextView tv_exit, tv_cancel;

    public CustomEditDialog(Context context) {
        super(context);
    }

    /**
     * 设置确定按钮和监听
     *
     * @param text                     按钮文字
     * @param onPositiveButtonListener 监听对象
     */
    public void setOnPositiveButtonListener(String text, OnPositiveButtonListener onPositiveButtonListener) {
        // tv_exit is only assigned in onCreateView, so this setter must be called after the view
        // has been created.
        tv_exit.setText(text);
        tv_exit.setVisibility(View.VISIBLE);
        this.mOnPositiveButtonListener = onPositiveButtonListener;
    }

    /**
     * 设置取消按钮和监听
     *
     * @param text                     按钮文字
     * @param onNegativeButtonListener 监听对象
     */
    public void setOnNegativeButtonListener(String text, OnNegativeButtonListener onNegativeButtonListener) {
        tv_cancel.setText(text);
        tv_cancel.setVisibility(View.VISIBLE);
        this.mOnNegativeButtonListener = onNegativeButtonListener;
    }


    /**
     * 确定接口
     */
    public interface OnPositiveButtonListener {
        void setPositiveButton();
    }

    /**
     * 取消接口
     */
    public interface OnNegativeButtonListener {
        void setNegativeButton();
    }

    /**
     * 输入框
     */
    public EditText getDialogEditv() {
        // The field is returned as it stands, so the result is null until onCreateView has
        // assigned it.
        if (dialog_editv != null) {
            return dialog_editv;
        }
        return null;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        View inflate = View.inflate(context, R.layout.dialog_custom_base, null);
        dialog_editv = ViewFindUtils.find(inflate, R.id.dialog_editv);
        tv_cancel = ViewFindUtils.find(inflate, R.id.tv_cancel);
        tv_exit = ViewFindUtils.find(inflate, R.id.tv_exit);
        // The background is a white drawable with 5dp rounded corners, and the width was set above
        // to 0.85 of the base dialog's reference width.
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
        return inflate;
    }

    @Override
    public boolean setUiBeforShow() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the callback runs while the dialog is already closing
                // and can still read the EditText it holds.
                dismiss();
                if (mOnNegativeButtonListener != null) {
                    mOnNegativeButtonListener.setNegativeButton();
                }
            }
        });
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnPositiveButtonListener != null) {
                    mOnPositiveButtonListener.setPositiveButton();
                }
            }
        });
        return false;
    }
}
