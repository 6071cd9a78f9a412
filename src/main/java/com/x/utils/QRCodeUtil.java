/*
 * Encodes text as a QR bitmap with ZXing, turning each matrix cell into a black or white ARGB
 * pixel and optionally stamping a logo over the center.
 */
package com.x.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {
	/** A width x height QR code of content, with logo (if any) drawn in the middle; null on failure. */
	public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H keeps the most redundancy, which lets the centered logo cover part of the
			// code and still leave it readable.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			if (logo != null) {
				// A bitmap built from a pixel array is immutable, so a mutable copy is needed
				// before drawing on it.
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				// The logo takes a fifth of each side, centered: for 500x500 it fills the box from
				// (200, 200) to (300, 300).
				int lw = width / 5, lh = height / 5;
				int left = (width - lw) / 2, top = (height - lh) / 2;
				new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + lw, top + lh), null);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
