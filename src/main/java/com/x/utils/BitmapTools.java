package com.x.utils;

import android.graphics.Bitmap;

import com.x.singleimgpicker.SingleImgPickerHandleUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Image helpers. Sized decoding is delegated to SingleImgPickerHandleUtil.getZoomBitmap.
 * compressImagex produces an in-memory JPEG stream along with its byte length.
 */
public class BitmapTools {
	public static class CompressImageX {
		public InputStream inStream;
		public long length;
	}

	public static Bitmap getBitMapByWidthHeight(String path, int width, int height) {
		return SingleImgPickerHandleUtil.getZoomBitmap(path, width, height);
	}

	/** JPEG-compresses bitmap, lowering the quality until it is at most maxKb KB (or quality 10). */
	public static CompressImageX compressImagex(Bitmap bitmap, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps down by 10 from 100, at most nine times. For example, maxKb 200 stops at
		// the first quality whose output is 204800 bytes or less; if even quality 10 is larger,
		// that oversized result is returned.
		while (baos.size() > maxKb * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		CompressImageX x = new CompressImageX();
		byte[] bytes = baos.toByteArray();
		x.inStream = new ByteArrayInputStream(bytes);
		x.length = bytes.length;
		return x;
	}
}
