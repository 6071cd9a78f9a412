/*
 * Lists the JPEG and PNG images that MediaStore knows of on external storage, newest modified
 * first, and shows them as a grid of thumbnails. onCreate reads the file paths into imageUrls, and
 * the inner ImageAdapter reads that same field to draw each cell through Universal Image Loader.
 * Tapping a thumbnail ends the activity and returns that file's URI with result code 1022. The
 * title shows how many images were found, and the back button closes the screen without a result.
 */
package com.x.singleimgpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartavia.runner.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.x.utils.L;
import com.x.utils.Ts;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * 功能	相册选取
 * 
 */
public class ImagesTkPickerActivity extends Activity {
	protected static final String TAG = "ImagesTkPickerActivity";
	private BitmapUtils bitmapUtils = null;
	private ImageLoader imageLoader = null;
	/**
	 * Holds this activity so the inner adapter's click listeners can set the result on it and
	 * finish it.
	 */
	private Activity ac = null;

	@ViewInject(R.id.img_grdv)
	private GridView img_grdv;

	@ViewInject(R.id.title_tstv)
	private TextView title_tstv;

	/**
	 * xUtils binds this method to the title_back click during ViewUtils.inject, so any other id
	 * only reaches the empty default branch.
	 */
	@OnClick(R.id.title_back)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;

		default:
			break;
		}
	}

	private ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepicker);
		ac = this;
		// Runs after setContentView so the @ViewInject fields and the @OnClick handler bind to
		// views in the inflated activity_imagepicker layout.
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(ac);

		imageLoader = ImageLoader.getInstance();

		// Must be built before the adapter is created, because getCount and getView read this
		// outer field directly.
		imageUrls = new ArrayList<String>(); // 图片的位置

		getIntent();
		Cursor cur = null;

		// The selection keeps rows whose MIME type is image/jpeg or image/png, and the sort puts
		// the most recently modified first; the null projection asks for every column.
		try {
			Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			cur = ac
					.getContentResolver()
					.query(imagesUri, null,
							MediaStore.Images.Media.MIME_TYPE + "=\"image/jpeg\"" + " or "
									+ MediaStore.Images.Media.MIME_TYPE + "=\"image/png\"", null,  MediaStore.MediaColumns.DATE_MODIFIED + " desc"  );
			// A null or empty cursor leaves imageUrls empty, so the grid is blank and the title
			// reads "0张图片".
			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					// The DATA column holds each image's absolute file path, which later serves
					// both the thumbnail and the result URI.
					int imgUrlIndex = cur.getColumnIndex(MediaStore.Images.Media.DATA);
					String url = cur.getString(imgUrlIndex);
					imageUrls.add(url);
					System.out.println("=====> imageUrl => " + url);
				}
			}
		} catch (Exception e) {
			// A failed query is only logged, and the screen still shows whatever paths were read
			// before the failure.
			L.e(TAG, e.getLocalizedMessage(), e);
		} finally {
			// Closes the cursor on both the normal and the failing path.
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}

		imageAdapter = new ImageAdapter(this, imageUrls);

		img_grdv.setAdapter(imageAdapter);

		// For example, 37 collected paths give the title "37张图片".
		title_tstv.setText(imageUrls.size() + "张图片");
	}

	private ArrayList<String> imageUrls; // 图片的位置

	/**
	 * 功能 Adapter
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		/**
		 * The imageList argument is not stored; counts and paths come from the outer imageUrls.
		 */
		public ImageAdapter(Context context, ArrayList<String> imageList) {
			mInflater = LayoutInflater.from(context);
			// One options object is shared by every displayImage call, with the launcher icon
			// shown while loading, for an empty URI and on failure, and results kept in memory and
			// disk caches.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.bitmapConfig(Bitmap.Config.ALPHA_8) // 设置图片的解码类型
			.build();
		}

		@Override
		public int getCount() {
			// One grid cell per collected path.
			return imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		public class ViewHolder {
			public CheckBox img_checkBox;
			public ImageView imgv;
			public TextView img_ok;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a new row must be inflated; otherwise the recycled row's
			// holder is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_multiphoto_item, null);
				holder = new ViewHolder();
				holder.img_checkBox = (CheckBox) convertView.findViewById(R.id.img_checkBox);
				holder.imgv = (ImageView) convertView.findViewById(R.id.imgv);
				holder.img_ok = (TextView) convertView.findViewById(R.id.img_ok);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				imageLoader.displayImage("file:///" + imageUrls.get(position), holder.imgv, options);

				// A new listener is set on every bind, so a recycled row returns the path for its
				// current position and not the one it was first built for.
				holder.imgv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { // 返回所选图片
						try {
							String imageUrl = imageUrls.get(position);
							if (imageUrl != null) {

								Intent it = new Intent();
								// The caller gets a file URI built from the absolute path in the
								// result's data.
								it.setData(Uri.fromFile(new File(imageUrl)));
								ac.setResult(1022, it);
								ac.finish();
							}

						} catch (Exception e) {
							L.e(TAG, e.getLocalizedMessage(), e);

							// A failure is logged and the user sees a toast, and the activity
							// stays open.
							Ts.showLong(ac, "选择图片失败");
						}
					}
				});
			} catch (Exception e) {
				// If binding fails, the row is still returned, without its image or click handler.
				L.e(TAG, e.getLocalizedMessage(), e);
			}
			return convertView;
		}

		private DisplayImageOptions options;
	}

}
