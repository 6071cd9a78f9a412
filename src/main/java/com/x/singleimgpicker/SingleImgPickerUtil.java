/*
 * Abstract helper that a screen subclasses to get one picture either from the gallery picker or
 * from the camera, and then hands its path to uploadIconToServer. startWork launches the chosen
 * source, and the host must pass its onActivityResult arguments to setOnActivityResult, which
 * works out the file path and calls the upload. The activity field is static, so every instance
 * shares it, and each constructor overwrites it. For the camera, startWork must run first, because
 * it sets the path that the result handler reads.
 */
package com.x.singleimgpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.util.Log;

import com.gartavia.runner.utils.FmptConstant;
import com.x.utils.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public abstract class SingleImgPickerUtil {
	private static final String TAG = "SingleImgPickerUtil";
	/**
	 * 101 and 102 are the request codes that setOnActivityResult tells apart, 102 meaning camera
	 * and anything else treated as a gallery return.
	 */
	public static final int REQUEST_CODE_LOCAL_IMG = 101; // 相册选取照片的请求码
	public static final int REQUEST_CODE_CAPTURE_IMG = 102; // 拍照获取下的请求码
	public static final int REQUEST_CODE_IMAGE_CROP = 103; // 图片裁剪的请求码
	public static Activity activity;

	/**
	 * The pattern yields a 14-digit timestamp plus ".jpg", taken at construction time until
	 * startWork renews it.
	 */
	private String saveImageName  = DateFormat.format("yyyyMMddHHmmss", new Date()) + ".jpg";;
	private String saveImageAbsolutePath = FmptConstant.saveImageDirectory + saveImageName;

	public SingleImgPickerUtil(Activity activity, final String fileName) {
		this.activity = activity;
	}

	/**
	 * 功能 初始化照片获取功能
	 * 
	 * @param isLocal
	 *            true相册 ,false拍照
	 */
	public void startWork(boolean isLocal) {
		if (isLocal) { // 相册选取
			SingleImgPickerPathUtil.getPictureFromLocal(activity, REQUEST_CODE_LOCAL_IMG);
		} else { // 摄像头拍取
			// Each camera launch takes a fresh timestamp name, so earlier photos in the folder are
			// not reused.
			saveImageName = DateFormat.format("yyyyMMddHHmmss", new Date()) + ".jpg";
			final String[] specificSymbols = { ":", "/", "\\", "|", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "+", "-", "~", "`", ";", "{", "}", ">", "<", "[", "]", "\"", ".", ",", "'", "=" };
			for (int i = 0; i < specificSymbols.length; i++) {
				if (saveImageName.contains(specificSymbols[i])) {
					saveImageName.replace(specificSymbols[i], "");
				}
			}
			Log.v(TAG, "saveImageName=" + saveImageName);

			saveImageAbsolutePath = FmptConstant.saveImageDirectory + saveImageName;

			// Creates the whole folder chain before the camera is asked to write into it.
			File f = new File(FmptConstant.saveImageDirectory);
			if (!f.exists()) {
				f.mkdirs();
			}
			SingleImgPickerPathUtil.captureImage(activity, REQUEST_CODE_CAPTURE_IMG, saveImageAbsolutePath);
		}
	}

	/**
	 * 功能 在Activity.onActivityResult下调用该方法，高清图片
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void setOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays null when the camera result is not RESULT_OK, which makes the final upload check
		// skip the upload.
		String path = null;
		try {
			Log.d(TAG, "requestCode ==" + requestCode);
			Log.d(TAG, "resultCode ==" + resultCode);
			Log.d(TAG, "Activity.RESULT_OK ==" + Activity.RESULT_OK);
			Log.d(TAG, "saveImageAbsolutePath ==" + saveImageAbsolutePath);
			if (requestCode == REQUEST_CODE_CAPTURE_IMG) { // 照相返回

				if (resultCode == Activity.RESULT_OK) {
					path = saveImageAbsolutePath;
				}

				Bitmap bm = null;
				// The camera may also return a small bitmap under the "data" extra.
				Object obj = data.getExtras().get("data");
				if (obj != null && obj instanceof Bitmap) {
					bm = (Bitmap) obj;
				}
				File file = new File(path);
				// The camera writes the full-size photo to the path; its small preview is saved
				// there only when it did not.
				if (bm != null && file.length() == 0) {
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
				}

			} else { // 相册返回
				// The gallery path is resolved by SingleImgPickerHandleUtil from the returned
				// intent, and the "data" bitmap is then written over that file as JPEG at quality
				// 100.
				path = SingleImgPickerHandleUtil.onActivityResult(activity, data);

				Bitmap bm = null;
				Object obj = data.getExtras().get("data");
				if (obj != null && obj instanceof Bitmap) {
					bm = (Bitmap) obj;
				}
				File file = new File(path);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();

			}

		} catch (Exception e) {
			// Exceptions are only logged, and the upload still runs if path was set before the
			// failure.
			L.e(TAG, e.getLocalizedMessage(), e);
		}

		if (path != null) {
			uploadIconToServer(path);
		}

	}

	/**
	 * 人像同步服务器
	 * 
	 * @param absolutePath
	 *            图片的绝对路径
	 */
	public abstract void uploadIconToServer(String absolutePath);

	/**
	 * 功能 获取指定大小的图片
	 * 
	 * @param path
	 *            图片路径
	 * @param width
	 *            指定简图的宽
	 * @param height
	 *            指定简图的高
	 */
	public Bitmap getBitMapByWidthHeight(String path, int width, int height) {
		// Delegates to SingleImgPickerHandleUtil.getZoomBitmap with the same path and target size.
		return SingleImgPickerHandleUtil.getZoomBitmap(path, width, height);
	}

}
