/*
 * Shows a plain Android dialog from xdialog_layout with a message line and up to three buttons:
 * ok, middle and cancel. onCreate finds the views, applies any stored width and height, centres
 * the window and wires each button to cancel the dialog and then run its stored callback. The
 * button setters and setMessage touch views found in onCreate, so the dialog must be created
 * first, for example by show(). The width and height are static, so a size passed to one dialog
 * carries over to every XDialog created after it.
 */
package com.x.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gartavia.runner.R;

public class XDialog extends Dialog {

    /**
     * Shared by every instance, and 0 means the window keeps its own size. Only the four-argument
     * constructor writes these, so its values stay in force for dialogs built later with the other
     * constructors.
     */
    private static int default_width = 0; // 默认宽度
    private static int default_height = 0;// 默认高度
    private Context context;
    private OnPositiveButtonListener mOnPositiveButtonListener = null;
    private OnNegativeButtonListener mOnNegativeButtonListener = null;
    private OnNeutralButtonListener mOnNeutralButtonListener = null;
    private TextView a_dialog_tstv;
    private Button xdialog_ok, xdialog_dd, xdialog_cancel;
    private OnXDialogListener mOnXDialogListener;

    public XDialog(Context context) {
        super(context);
    }

    /**
     * Example: new XDialog(ctx, 600, 0, theme) sets the window width to 600 px and leaves the
     * height alone, and later XDialogs also get width 600.
     */
    public XDialog(Context context, int width, int height, int theme) {
        super(context, theme);
        this.context = context;
        default_width = width;
        default_height = height;
    }


    public XDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public XDialog(Context context, int theme, OnXDialogListener listeber) {
        super(context, theme);
        this.context = context;
        this.mOnXDialogListener = listeber;
    }

    /**
     * 设置确定按钮和监听
     *
     * @param text                     按钮文字
     * @param onPositiveButtonListener 监听对象
     */
    public void setOnPositiveButtonListener(String text, OnPositiveButtonListener onPositiveButtonListener) {
        // xdialog_ok stays null until onCreate runs, so call this only after the dialog has been
        // created.
        xdialog_ok.setText(text);
        xdialog_ok.setVisibility(View.VISIBLE);
        this.mOnPositiveButtonListener = onPositiveButtonListener;
    }

    /**
     * 设置取消按钮和监听
     *
     * @param text                     按钮文字
     * @param onNegativeButtonListener 监听对象
     */
    public void setOnNegativeButtonListener(String text, OnNegativeButtonListener onNegativeButtonListener) {
        xdialog_cancel.setText(text);
        xdialog_cancel.setVisibility(View.VISIBLE);
        this.mOnNegativeButtonListener = onNegativeButtonListener;
    }

    /**
     * 设置中间按钮和监听
     *
     * @param text                    按钮文字
     * @param onNeutralButtonListener 监听对象
     */
    public void setOnNeutralButtonListener(String text, OnNeutralButtonListener onNeutralButtonListener) {
        xdialog_dd.setText(text);
        xdialog_dd.setVisibility(View.VISIBLE);
        this.mOnNeutralButtonListener = onNeutralButtonListener;
    }

    /**
     * 确定接口
     */
    public interface OnPositiveButtonListener {
        void setPositiveButton();
    }

    /**
     * 中间按钮接口
     */
    public interface OnNeutralButtonListener {
        void setNeutralButton();
    }

    /**
     * 取消接口
     */
    public interface OnNegativeButtonListener {
        void setNegativeButton();
    }

    /**
     * 综合接口
     */
    public interface OnXDialogListener {
        void setPositiveButton();

        void setNeutralButton();

        void setNegativeButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up here because they exist only after setContentView has inflated
        // the layout.
        setContentView(R.layout.xdialog_layout);
        a_dialog_tstv = findViewById(R.id.a_dialog_tstv);
        xdialog_ok = findViewById(R.id.xdialog_ok);
        xdialog_dd = findViewById(R.id.xdialog_dd);
        xdialog_cancel = findViewById(R.id.xdialog_cancel);


        // Only non-zero sizes override the window attributes; gravity is always set to CENTER
        // before the attributes are written back.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        if (default_width != 0) {
            params.width = default_width;
        }

        if (default_height != 0) {
            params.height = default_height;
        }

        params.gravity = Gravity.CENTER;
        window.setAttributes(params);


        xdialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() goes through the dialog's cancel path before dismissing, so any
                // OnCancelListener fires for all three buttons, not only the negative one. The
                // button's own callback runs after that.
                cancel();
                if (mOnPositiveButtonListener != null) {
                    mOnPositiveButtonListener.setPositiveButton();
                }
            }
        });
        xdialog_dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (mOnNeutralButtonListener != null) {
                    mOnNeutralButtonListener.setNeutralButton();
                }
            }
        });
        xdialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (mOnNegativeButtonListener != null) {
                    mOnNegativeButtonListener.setNegativeButton();
                }
            }
        });
    }


    /**
     * 设置提示内容，空内容不更新
     */
    public void setMessage(String message) {
        // Null or empty text keeps the current message, so setMessage("") cannot clear it.
        if (message != null && !message.equals("")) {
            a_dialog_tstv.setText(message);
        }
    }


}
