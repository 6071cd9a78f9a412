/*
 * Shows a rounded dialog asking for an SMS verification code sent to phoneText, with ok, cancel
 * and get-code buttons. onCreateView inflates xdialog_ordertrace, sets a swing show animation and
 * fills the prompt with the phone number. setUiBeforShow wires ok and cancel to dismiss the dialog
 * and then run their callbacks. The get-code button requests a code from the code endpoint and
 * starts a background countdown that keeps the button disabled for about sixty seconds. Each label
 * change is posted to the UI thread through the activity, and the count field is shared by that
 * thread and the posted runnables.
 */
package com.x.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.animation.Attention.Swing;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.gartavia.runner.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;
import com.x.utils.Ts;
import com.x.utils.ViewFindUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码输入对话框
 */
public class XorderTraceDialog extends BaseDialog<XorderTraceDialog> {
    /**
     * The Activity is kept for runOnUiThread in the countdown thread, and it also serves the
     * request and the toasts.
     */
    private Activity ac;
    private OnPositiveButtonListener2 mOnPositiveButtonListener = null;
    private OnNegativeButtonListener2 mOnNegativeButtonListener = null;
    private EditText code_sms;
    private TextView tv_cancel, tv_ok, tv_ts, get_Code;
    private String phoneText;
    /**
     * Seconds left in the countdown. Each new countdown thread resets it to 60, and the runnables
     * posted to the UI thread read it.
     */
    private int count = 60;

    public XorderTraceDialog(Activity c, String phoneText) {
        super(c);
        this.phoneText = phoneText;
        this.ac = c;
    }

    /**
     * 设置确定按钮和监听
     *
     * @param text                     按钮文字
     * @param onPositiveButtonListener 监听对象
     */
    public void setOnPositiveButtonListener(String text, OnPositiveButtonListener2 onPositiveButtonListener) {
        tv_ok.setText(text);
        tv_ok.setVisibility(View.VISIBLE);
        this.mOnPositiveButtonListener = onPositiveButtonListener;
    }

    /**
     * 设置取消按钮和监听
     *
     * @param text                     按钮文字
     * @param onNegativeButtonListener 监听对象
     */
    public void setOnNegativeButtonListener(String text, OnNegativeButtonListener2 onNegativeButtonListener) {
        tv_cancel.setText(text);
        tv_cancel.setVisibility(View.VISIBLE);
        this.mOnNegativeButtonListener = onNegativeButtonListener;
    }


    /**
     * 确定接口
     */
    public interface OnPositiveButtonListener2 {
        void setPositiveButton();
    }

    /**
     * 取消接口
     */
    public interface OnNegativeButtonListener2 {
        void setNegativeButton();
    }

    /**
     * 输入框
     */
    public EditText getDialogEditv() {
        if (code_sms != null) {
            return code_sms;
        }
        return null;
    }

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        showAnim(new Swing());
        View inflate = View.inflate(context, R.layout.xdialog_ordertrace, null);
        code_sms = ViewFindUtils.find(inflate, R.id.code_sms);
        tv_cancel = ViewFindUtils.find(inflate, R.id.tv_cancel);
        tv_ok = ViewFindUtils.find(inflate, R.id.tv_ok);
        tv_ts = ViewFindUtils.find(inflate, R.id.tv_ts);
        get_Code = ViewFindUtils.find(inflate, R.id.get_Code);

        // The prompt string resource is formatted with the phone number as its argument.
        tv_ts.setText(context.getResources().getString(R.string.s_shyzmts, phoneText));
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
        return inflate;
    }

    @Override
    public boolean setUiBeforShow() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnNegativeButtonListener != null) {
                    mOnNegativeButtonListener.setNegativeButton();
                }
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so the positive callback can still read the typed code
                // through getDialogEditv.
                dismiss();
                if (mOnPositiveButtonListener != null) {
                    mOnPositiveButtonListener.setPositiveButton();
                }
            }
        });
        get_Code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click sends a new request and starts a countdown thread, so the button is
                // disabled at once, before the first one-second tick.
                get_Code.setEnabled(false);
                getCode(phoneText);
            }
        });
        return false;
    }

    @SuppressLint("ResourceAsColor")
    private void getCode(String phone) {
        try {
            HashMap<String, String> propertys = new HashMap<String, String>();
            // The request sends the phone number together with the literal type 1.
            propertys.put("phone", phone);
            propertys.put("type", "1");
            HttpAsyncUtils.get(false, ac, "code", propertys, new HttpAsyncUtils.OnHttpListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {

                    try {
                        String jsonS = responseInfo.result.toString();
                        Log.d(TAG, "jsonS ==" + jsonS);
                        // A body that is not JSON, or that has no state key, throws JSONException
                        // and shows the failure toast; any state other than 0 shows nothing.
                        JSONObject json = new JSONObject(jsonS);
                        String state = json.getString("state");
                        if (state != null && state.equals("0")) {
                            Ts.showLong(ac, "请求验证码成功");
                        }
                    } catch (JSONException e) {
                        Ts.showLong(ac, "请求验证码失败");
                        L.e(TAG, e.getLocalizedMessage(), e);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }
            });

            // The countdown starts as soon as the request is queued, whatever the request's
            // outcome, so the button stays locked even when the request fails.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 每秒钟，值减一
                    count = 60;
                    // Trace: count starts at 60. On each pass the thread sleeps, and counts 60
                    // down to 2 show a disabled green label. On the pass where count is 1, the
                    // button returns to black, enabled and its original text, so it unlocks after
                    // about 60 one-second ticks.
                    while (count > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            // 被打断时照常刷新倒计时
                        } finally {
                            // The return inside finally ends the thread before count-- runs, so
                            // count stays at 1 after the last tick.
                            if (count <= 1) {
                                ac.runOnUiThread(new Runnable() {
                                    public void run() {
                                        get_Code.setTextColor(ac.getResources().getColor(R.color.black));
                                        get_Code.setEnabled(true);
                                        get_Code.setText("获取验证码");
                                    }
                                });
                                return;
                            } else {
                                ac.runOnUiThread(new Runnable() {
                                    public void run() {
                                        get_Code.setTextColor(ac.getResources().getColor(R.color.green));
                                        get_Code.setEnabled(false);
                                        // count is read when this runnable runs on the UI thread,
                                        // not when it was posted, so the label shows whatever
                                        // value the worker has reached by then.
                                        get_Code.setText("重新获取(" + count + ")");
                                    }
                                });
                            }
                        }
                        count--;
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            // Exceptions from queuing the request or starting the thread are only logged.
            L.e(TAG, e.getLocalizedMessage(), e);
        }
    }
}
