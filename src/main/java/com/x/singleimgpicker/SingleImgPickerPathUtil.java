/*
 * Starts the two ways of getting a picture, each through startActivityForResult, so the outcome
 * reaches the caller's onActivityResult with the given request code. getPictureFromLocal opens
 * ImagesTkPickerActivity. captureImage asks the system camera to write its photo to filePath
 * through EXTRA_OUTPUT.
 */
package com.x.singleimgpicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class SingleImgPickerPathUtil {
	private static final String TAG = "SingleImgPickerPathUtil";

	/**
	 * 功能 从相册选取
	 * 
	 * @param activity
	 * @param RequestCode
	 */
	public static void getPictureFromLocal(Activity activity, int RequestCode) {
		Intent it = new Intent(activity, ImagesTkPickerActivity.class);
		activity.startActivityForResult(it, RequestCode);
	}

	/**
	 * 功能 启动拍照
	 * 
	 * @param activity
	 * @param RequestCode
	 * @param filePath
	 */
	public static void captureImage(Activity activity, int RequestCode, final String filePath) {
		Log.d(TAG, ">>> captureImage filePath==" + filePath + " | RequestCode =" + RequestCode);
		// Uri.fromFile gives a file URI for the target; the folder must already exist, which
		// SingleImgPickerUtil.startWork ensures.
		final File imageFile = new File(filePath);
		final Uri imageFileUri = Uri.fromFile(imageFile);
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		activity.startActivityForResult(i, RequestCode);
	}

}
