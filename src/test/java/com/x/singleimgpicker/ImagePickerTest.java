/*
 * Runs ImagesTkPickerActivity against a SQLite-backed provider registered under the media store
 * authority, so the picker's own query of the images table is answered from rows the test inserts
 * with addImage. The provider must be registered before any insert and before the picker starts;
 * the second test registers none and expects an empty grid.
 */
package com.x.singleimgpicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.gartavia.runner.R;
import com.gartavia.runner.TestApp;
import com.gartavia.runner.testing.RunnerTestRunner;

/** The album picker lists the media store's JPEG/PNG images and returns the tapped one. */
@RunWith(RunnerTestRunner.class)
public class ImagePickerTest {

	/** The device's media store for the test: an images table in SQLite that answers the app's own query. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * In memory: SQLiteDatabase.create(null) keeps nothing on disk, so each provider instance
		 * starts empty.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_modified INTEGER)");
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Every Uri maps to the one table; a failed insert gives row id -1, which is appended
			// as is.
			return ContentUris.withAppendedId(uri, db.insert("images", null, values));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Selection and sort order pass straight to SQLite, so the picker's filter and
			// ordering are done here.
			return db.query("images", projection, selection, args, null, null, sortOrder);
		}

		/** The scan that a camera intent's file Uri goes through: it stays the file Uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The method name and extras are ignored; arg is taken as a file path.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void addImage(String path, String mime, long modified) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, path);
		v.put(MediaStore.Images.Media.MIME_TYPE, mime);
		v.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
		TestApp.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	@Test
	public void listsJpegAndPngNewestFirstAndReturnsTheTappedOne() {
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
		String dir = TestApp.app().getFilesDir() + "/DCIM/";
		// The times are 100, 300 and 200: the gif is newest but is left out, so new.png (200)
		// comes before old.jpg (100).
		addImage(dir + "old.jpg", "image/jpeg", 100);
		addImage(dir + "anim.gif", "image/gif", 300);
		addImage(dir + "new.png", "image/png", 200);

		ImagesTkPickerActivity picker = Robolectric.buildActivity(ImagesTkPickerActivity.class).setup().get();
		assertEquals("2张图片", ((TextView) picker.findViewById(R.id.title_tstv)).getText().toString());
		GridView grid = picker.findViewById(R.id.img_grdv);
		assertEquals(2, grid.getAdapter().getCount());

		// Child 0 is new.png, the newest of the two listed images.
		grid.getChildAt(0).findViewById(R.id.imgv).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(1022, shadowOf(picker).getResultCode());
		// The result Uri is built from the tapped row's _data path.
		assertEquals(Uri.fromFile(new File(dir + "new.png")), shadowOf(picker).getResultIntent().getData());
	}

	@Test
	public void emptyMediaStoreShowsNoImages() {
		// No provider is registered in this test, so no rows exist for the picker to list.
		ImagesTkPickerActivity picker = Robolectric.buildActivity(ImagesTkPickerActivity.class).setup().get();
		assertEquals("0张图片", ((TextView) picker.findViewById(R.id.title_tstv)).getText().toString());
		assertEquals(0, ((GridView) picker.findViewById(R.id.img_grdv)).getAdapter().getCount());
	}
}
