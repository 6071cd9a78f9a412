package com.x.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.gartavia.runner.R;

/**
 * dialog工具类
 */
public class DialogUtils {
	private static final String TAG = "DialogUtils";
	/**
	 * One shared dialog: each show first closes the one before, so cancel and setMsg reach the
	 * only one showing.
	 */
	private static Dialog progressDialog = null;
	private static TextView msg = null;

	/**
	 * 展开进度条
	 * 
	 * @param context
	 */
	public static void progressDialogShow(Context context) {
		try {
			if (progressDialog != null) {
				cancel();
			}
			progressDialog = new Dialog(context, R.style.progress_dialog);
			progressDialog.setContentView(R.layout.dialog);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			msg.setText("加载中...");
			progressDialog.show();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 关闭进度条
	 */
	public static void cancel() {
		try {
			// Before any show this throws, and the exception is only logged.
			progressDialog.dismiss();
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 修改 加载中... 字眼
	 * 
	 * @param mag
	 */
	public static void setMsg(String mag) {
		try {
			msg.setText(mag);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

}
