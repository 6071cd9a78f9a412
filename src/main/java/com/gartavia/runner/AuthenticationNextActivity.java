/*
 * Runs the second step of authentication: photo capture and submission of all collected data. Text
 * fields arrive as intent extras. Each photo view, when tapped, stores itself in tagImg and opens
 * a gallery-or-camera sheet. The picker callback then shows the image in that view and records a
 * FileHolder in fileMaps under the view's id. On submit, required photos are checked and an AuthTo
 * is built with URLs precomputed from those holders, then posted as JSON to "postman/modify". Only
 * when that reply has state "0" are the recorded images compressed and sent in one multipart
 * request. A second state "0" sets isOK and shows a completion dialog that closes the page.
 */
package com.gartavia.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.FadeExit.FadeExit;
import com.flyco.animation.FlipEnter.FlipVerticalSwingEnter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.flyco.dialog.widget.NormalTipDialog;
import com.gartavia.runner.jsonbean.AuthTo;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.utils.FmPtUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.async.utils.HttpAsyncUtils;
import com.x.singleimgpicker.SingleImgPickerUtil;
import com.x.utils.BitmapTools;
import com.x.utils.DialogUtils;
import com.x.utils.L;
import com.x.utils.Ts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：实名认证 下一页 ---实名认证页面二
 */
public class AuthenticationNextActivity extends IActivity {

	/**
	 * 日志标签
	 */
	protected static final String TAG = "AuthenticationNextActivity";

	/**
	 * sdPath is the local picked file; fileName and path form the server-side name and folder; url
	 * is the address embedded in AuthTo before any upload happens.
	 */
	public class FileHolder {
		public String fileName;
		public String path;
		public String sdPath;
		public String url;
	}

	private Activity ac = null;

	/**
	 * 图片选取工具
	 */
	private SingleImgPickerUtil imageUtil;

	/**
	 * 滚动视图
	 */
	@ViewInject(R.id.scroll_v)
	private ScrollView scroll_v = null;
	/**
	 * 用户头像
	 */
	@ViewInject(R.id.user_icon)
	private ImageView user_icon = null;
	/**
	 * 身份证正面照
	 */
	@ViewInject(R.id.identityPic1)
	private ImageView identityPic1 = null;
	/**
	 * 身份证反面照
	 */
	@ViewInject(R.id.identityPic2)
	private ImageView identityPic2 = null;
	/**
	 * 手持身份证照
	 */
	@ViewInject(R.id.identityPic3)
	private ImageView identityPic3 = null;

	/**
	 * 健康证照片
	 */
	@ViewInject(R.id.identityPic4)
	private ImageView identityPic4 = null;
	/**
	 * 健康证提示
	 */
	@ViewInject(R.id.identityPic4_sm)
	private TextView identityPic4_sm = null;
	/**
	 * 健康证下的视图
	 */
	@ViewInject(R.id.identityPic4_v)
	private RelativeLayout identityPic4_v = null;

	@ViewInject(R.id.v_authentication_next)
	private RelativeLayout Rl_all = null;

	/**
	 * 点击的图片
	 */
	private ImageView tagImg = null;

	// 认证信息
	/**
	 * 姓名
	 */
	private String name = null;
	/**
	 * 身份证
	 */
	private String identity = null;
	/**
	 * 用户手机号码
	 */
	private String phone = null;
	/**
	 * 邮箱
	 */
	private String email = null;
	/**
	 * 密码
	 */
	private String password = null;
	/**
	 * 工龄年限
	 */
	private String workLife = null;
	/**
	 * Shows the health-certificate views when true and decides whether workLife is kept in the
	 * submission.
	 */
	private boolean isFW = false;

	/**
	 * 城市
	 */
	private String city = null;
	/**
	 * 拍照图片
	 */
	private HashMap<Integer, FileHolder> fileMaps = new HashMap<Integer, FileHolder>();
	/**
	 * 是否已提交成功
	 */
	private boolean isOK = false;

	/**
	 * All photo views share one path: remember the tapped view in tagImg, then open the source
	 * picker. The picker callback reads tagImg, so the image goes to the last view tapped.
	 */
	@OnClick(value = { R.id.title_back, R.id.auth_submit, R.id.user_icon,
			R.id.identityPic1, R.id.identityPic2, R.id.identityPic3, R.id.identityPic4 })
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_back:
			ac.finish();
			break;
		case R.id.user_icon:
			// 设置点击对象
			tagImg = (ImageView) v;
			actionPicDialog(ac);
			break;
		case R.id.identityPic1:
			// 设置点击对象
			tagImg = (ImageView) v;
			actionPicDialog(ac);
			break;
		case R.id.identityPic2:
			// 设置点击对象
			tagImg = (ImageView) v;
			actionPicDialog(ac);
			break;
		case R.id.identityPic3:
			// 设置点击对象
			tagImg = (ImageView) v;
			actionPicDialog(ac);
			break;
		case R.id.identityPic4:
			// 设置点击对象
			tagImg = (ImageView) v;
			actionPicDialog(ac);
			break;
		case R.id.auth_submit:
			// isOK turns true only after the image upload reply also reports state "0".
			if (isOK) {
				Ts.showShort(ac, "已经提交成功,等待平台确认");
				break;
			}

			authSubmit();
			break;

		default:
			break;
		}
	}

	private void authSubmit() {
		try {
			// 验证头像
			if (fileMaps == null || fileMaps.get(R.id.user_icon) == null) {
				Ts.showShort(ac, "请检查头像照片");
				return;
			}

			// 验证身份证照片
			if (fileMaps == null || fileMaps.get(R.id.identityPic1) == null) {
				Ts.showShort(ac, "请检查身份证正面照片");
				return;
			}
			// 验证身份证照片2
			if (fileMaps == null || fileMaps.get(R.id.identityPic2) == null) {
				Ts.showShort(ac, "请检查身份证背面照片");
				return;
			}

			// 验证身份证照片3
			if (fileMaps == null || fileMaps.get(R.id.identityPic3) == null) {
				Ts.showShort(ac, "请检查手持身份证照片");
				return;
			}

			// isFW为false时不需要工龄
			if (!isFW) {
				workLife = null;
			}

			// The URLs come from each FileHolder, so the record posted here points at image
			// addresses that are only filled by the later upload. A missing identityPic4 entry
			// becomes null.
			AuthTo authTo = new AuthTo(name,
					fileMaps.get(R.id.user_icon).url, identity, city,
					fileMaps.get(R.id.identityPic1).url,
					fileMaps.get(R.id.identityPic2).url,
					fileMaps.get(R.id.identityPic3).url, password, phone, null,
					fileMaps.get(R.id.identityPic4) == null ? null : fileMaps
							.get(R.id.identityPic4).url,
					workLife == null ? null : workLife);

			String authToJson = new Gson().toJson(authTo);

			HttpAsyncUtils.post(true, ac, "postman/modify", authToJson, new HttpAsyncUtils.OnHttpListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try {
						String jsonb = responseInfo.result.toString();
						JSONObject jsonObject = new JSONObject(jsonb);

						String state = jsonObject.getString("state");
						// Images are uploaded only when the state is "0"; any other state ends
						// here without a message.
						if (state != null && state.equals("0")) {
							HttpUtils http = new HttpUtils();
							RequestParams paramsf = new RequestParams();

							String names = "";
							int count = 0;

							for (Map.Entry<Integer, FileHolder> entry : fileMaps.entrySet()) {
								Integer viewId = entry.getKey();
								FileHolder fileHolder = entry.getValue();
								// The "path" field is added once, from the first entry iterated.
								// HashMap iteration order is unspecified, so which entry supplies
								// it is not fixed.
								if (names.equals("")) {
									names = fileHolder.fileName;
									paramsf.addBodyParameter("path", fileHolder.path);
								} else {
									names += "," + fileHolder.fileName;
								}

								// 压缩图片
								BitmapTools.CompressImageX compressx = null;
								// The avatar is scaled into 250×250 and compressed with argument
								// 25; every other photo is scaled into 500×500 with argument 100.
								if (viewId == R.id.user_icon) {
									// 对用户头像进行压缩
									compressx = BitmapTools.compressImagex(
											BitmapTools.getBitMapByWidthHeight(
													fileHolder.sdPath, 250, 250), 25);

								} else {
									// 压缩证件图片
									compressx = BitmapTools.compressImagex(
											BitmapTools.getBitMapByWidthHeight(
													fileHolder.sdPath, 500, 500), 100);
								}
								// Parts are named file0, file1, … in iteration order, because
								// count advances once per entry.
								paramsf.addBodyParameter("file" + count,
										compressx.inStream, compressx.length,
										fileHolder.fileName);
								count++;
							}

							http.send(HttpRequest.HttpMethod.POST, HttpAsyncUtils.UPIMG_URI,
									paramsf, new RequestCallBack<String>() {

										public void onStart() {
											DialogUtils.progressDialogShow(ac);
										}

										public void onLoading(long total, long current, boolean isUploading) {
											if (isUploading) {
												// For example, 512 of 2048 bytes gives round(25.0) =
												// 25. Values above 100 are clamped to 100.
												int progress = Math
														.round(current * 100f / total);
												if (progress > 100)
													progress = 100;
												DialogUtils.setMsg("正在上传数据： "
														+ progress + "%");
											}
										}

										@Override
										public void onSuccess(ResponseInfo<String> responseInfo) {
											try {
												String jsonb = responseInfo.result
														.toString();
												JSONObject jsonObject = new JSONObject(
														jsonb);

												String state = jsonObject
														.getString("state");
												// This second state check is the one that marks
												// success and blocks resubmission through isOK.
												if (state != null
														&& state.equals("0")) {
													Ts.showShort(ac, "图片上传成功");
													isOK = true;

													BaseAnimatorSet bas_in = new FlipVerticalSwingEnter();
													BaseAnimatorSet bas_out = new FadeExit();

													final NormalTipDialog dialog = new NormalTipDialog(
															ac);
													dialog.content("恭喜您提交成功，我们会尽快审核您的认证申请~")
															.btnText("完成")
															.showAnim(bas_in)
															.dismissAnim(bas_out)
															.show();
													// Not cancelable, so only the button dismisses it,
													// which is the only way this success path finishes
													// the page.
													dialog.setCancelable(false);
													dialog.setCanceledOnTouchOutside(false);

													dialog.setOnBtnClickL(new OnBtnClickL() {
														@Override
														public void onBtnClick() {
															dialog.dismiss();
															// 延迟关闭页面
															new Handler().postDelayed(new Runnable() {
																public void run() {
																	ac.finish();
																}
															}, 1000);
														}
													});
												}
											} catch (Exception e) {
												L.e(TAG, e.getLocalizedMessage(), e);
											} finally {
												// Closes the progress dialog opened in onStart,
												// whether parsing succeeded or threw.
												DialogUtils.cancel();
											}
										}

										@Override
										public void onFailure(HttpException error, String msg) {
											Ts.showShort(ac, "上传失败：" + msg);
											DialogUtils.cancel();
										}
									});
						}
					} catch (Exception e) {
						// Reached when the first reply cannot be parsed or the upload request
						// cannot be built.
						Ts.showShort(ac, "上传失败！");
						L.e(TAG, e.getLocalizedMessage(), e);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		} catch (Exception e) {
			L.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Disables each direct child of the given ScrollView, not deeper descendants.
	 */
	private void setEnabled(ScrollView v) {
		for (int i = 0; i < v.getChildCount(); i++) {
			v.getChildAt(i).setEnabled(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_next);
		ac = this;
		// 注入框架
		ViewUtils.inject(this);
		// 接收数据
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		identity = intent.getStringExtra("identity");
		email = intent.getStringExtra("email");
		password = intent.getStringExtra("password");
		// Stays null when the launching intent carries no "phone" extra, and is passed into AuthTo
		// as given.
		phone = intent.getStringExtra("phone");
		workLife = intent.getStringExtra("workLife");
		city = intent.getStringExtra("city");

		isFW = intent.getBooleanExtra("isFW", false);

		// The health-certificate hint and its view area are shown only for isFW, matching the
		// work-years rule on the first page.
		if (isFW) {
			identityPic4_sm.setVisibility(View.VISIBLE);
			identityPic4_v.setVisibility(View.VISIBLE);
		} else {
			identityPic4_sm.setVisibility(View.GONE);
			identityPic4_v.setVisibility(View.GONE);
		}

		// The subclass's uploadIconToServer receives the picked file path. It only shows the image
		// and records its FileHolder; the actual sending waits for authSubmit.
		imageUtil = new SingleImgPickerUtil(this, "") {
			@Override
			public void uploadIconToServer(String FilePath) {
				L.d(AuthenticationNextActivity.TAG, "ImagePath:" + FilePath);
				try {
					// 得到Bitmap数据
					Bitmap bitmap = imageUtil.getBitMapByWidthHeight(FilePath,
							200, 200);

					// If no user info is returned, nothing is shown or stored, and the photo
					// remains missing for authSubmit's checks.
					PostmanInfo postmanInfo = FmPtUtils.getUserInfo(ac);

					if (tagImg != null && postmanInfo != null) {
						// 设置图片
						tagImg.setImageBitmap(bitmap);
						String userId = postmanInfo.getAccount();
						String xzbh = postmanInfo.getZone();

						String rq = new SimpleDateFormat("yyyyMMdd")
								.format(new Date());

						// 时间
						String rqq = new SimpleDateFormat("yyyyMMddHHmmss")
								.format(new Date());

						// 记录图片信息,提交时统一上传
						FileHolder fileHolder = new FileHolder();
						fileHolder.sdPath = FilePath;
						// For example, zone A1 and account u9 give "A1_<yyyyMMddHHmmss>_1_u9.jpg"
						// in folder "A1/<yyyyMMdd>".
						fileHolder.fileName = xzbh + "_" + rqq + "_1_"
								+ userId + ".jpg";
						fileHolder.path = xzbh + "/" + rq;
						fileHolder.url = HttpAsyncUtils.IP + "img/"
								+ fileHolder.path + "/" + fileHolder.fileName;
						// Picking again for the same view replaces its earlier entry.
						fileMaps.put(tagImg.getId(), fileHolder);
					}

				} catch (Exception e) {
					L.e(AuthenticationNextActivity.TAG, e.getLocalizedMessage(), e);
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the gallery or camera result to imageUtil so it can process the picked image.
		imageUtil.setOnActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * @desc 选择照片
	 */
	private void actionPicDialog(Context context) {
		String[] stringItems = { "从手机相册中选择", "拍照" };
		final ActionSheetDialog dialog = new ActionSheetDialog(context,
				stringItems, null);
		dialog.title("请选择照片获取方式").show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// Row 0 calls startWork(true) for the album; row 1 calls startWork(false) for the
				// camera, matching the order of stringItems.
				switch (position) {
				case 0:
					// 开启图片选取工具
					imageUtil.startWork(true);
					break;
				case 1:
					// 开启相机(直接拍照)
					imageUtil.startWork(false);
					break;
				default:
					break;
				}
			}
		});
	}
}
