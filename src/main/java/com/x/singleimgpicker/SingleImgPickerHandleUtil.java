/*
 * Turns a picked image into a file path, and decodes large images into bitmaps that fit a target
 * size without loading them at full size first.
 */
package com.x.singleimgpicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class SingleImgPickerHandleUtil {
	/** The absolute path of the picked image (file:// or content:// Uri), or null. */
	public static String onActivityResult(Activity activity, Intent data) {
		// Both data and its Uri must be non-null; a pick result that has no data would throw here.
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// For a content Uri the path comes from the MediaStore DATA column of the first row; a
		// null cursor or an empty result leaves path null.
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** The image at path, decoded and scaled down to fit width x height. */
	public static Bitmap getZoomBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The smaller whole-number ratio is used, so sampling alone never shrinks the image below
		// the target: a 4000x3000 file into 1000x1000 gives min(4, 3) = 3, which the decoder may
		// round down to 2, giving 2000x1500.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / width, opts.outHeight / height));
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null || (bm.getWidth() <= width && bm.getHeight() <= height)) {
			return bm;
		}
		// One uniform scale removes what is still too large: 2000x1500 into 1000x1000 gives
		// min(0.5, 0.667) = 0.5 and a 1000x750 bitmap.
		float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
		return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
				Math.max(1, Math.round(bm.getHeight() * scale)), true);
	}
}
