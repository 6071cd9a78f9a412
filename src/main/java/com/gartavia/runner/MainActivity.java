/*
 * Runs the courier home screen: it signs in, refreshes the stored profile, shows an auto-advancing
 * two-image banner, and switches the rider between on and off work through "postman/setup". New
 * orders arrive as "fmpt_ordernew_action" broadcasts, and the receiver records the id and kind
 * (isFw, isBatch) before handing the order to FmptOrderImpl for display. The two main buttons then
 * grab or refuse the order. The main button's text is the state the click handler reads, and
 * postmanInfo is reloaded from the stored "user_info" JSON after every change. onCreate must build
 * orderImpl and mFmptDBService before registering the receiver. onResume replays orders parked on
 * IApplication, and onPause drops them and cancels any offer on screen.
 */
package com.gartavia.runner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.FadeExit.FadeExit;
import com.flyco.animation.FlipEnter.FlipVerticalSwingEnter;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnBtnLeftClickL;
import com.flyco.dialog.listener.OnBtnRightClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.flyco.dialog.widget.NormalTipDialog;
import com.gartavia.runner.db.FmptDBService;
import com.gartavia.runner.jsonbean.BusinessOrder;
import com.gartavia.runner.jsonbean.LoginTo;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.service.BaiduLBSService;
import com.gartavia.runner.service.SpeechTool;
import com.gartavia.runner.utils.FmPtUtils;
import com.gartavia.runner.utils.FmptOrderImpl;
import com.google.gson.Gson;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.viewpagerindicator.CirclePageIndicator;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.AppUtils;
import com.x.utils.GPSUtils;
import com.x.utils.L;
import com.x.utils.NetUtils;
import com.x.utils.SPUtils;
import com.x.utils.Ts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends IActivity {
	private static final String LOG_TAG = "MainActivity";
	private static final String TAG = "MainActivity";
	/**
	 * Banner images in page order; onCreate registers exactly two dots, so this array must keep
	 * two entries or onPageSelected indexes past the dot list.
	 */
	protected final int[] ICONS = new int[] { R.drawable.banner_pi3, R.drawable.banner_pi2 };
	/**
	 * Set to this in onCreate and used as the Context inside the async HTTP and dialog callbacks.
	 */
	MainActivity ac = null;
	private IntentFilter mIntentFilter = null;
	private FmptOrderImpl orderImpl = null;
	private FmptDBService mFmptDBService = null;
	public int countBack = 0;
	/**
	 * True only from onCreate's upDateUser(true) call until the finally block of the first
	 * onResume, so that resume skips a second profile request.
	 */
	public boolean isInit = false;
	/**
	 * Set in onPause and cleared in onResume; while true the receiver stores incoming order ids in
	 * the database instead of showing them.
	 */
	public boolean isPause = false;
	@ViewInject(R.id.auth_sm)
	private TextView auth_sm = null;
	@ViewInject(R.id.m_explain)
	private TextView m_explain = null;
	@ViewInject(R.id.banner_indicator)
	private CirclePageIndicator banner_indicator = null;
	@ViewInject(R.id.main_auth_v)
	private LinearLayout main_auth_v = null;
	@ViewInject(R.id.m_td_btn)
	public Button m_td_btn = null;
	@ViewInject(R.id.m_sg_btn)
	public Button m_sg_btn = null;
	@ViewInject(R.id.to_auth)
	public Button to_auth = null;
	@ViewInject(R.id.m_lst)
	private Button m_lst = null;

	/**
	 * The text of m_td_btn and m_sg_btn decides the action, so the receiver, checkSg, doSg and
	 * doKsjd, which set those texts, also set what a tap does.
	 */
	@OnClick({ R.id.to_inform, R.id.to_mine, R.id.to_auth, R.id.m_td_btn, R.id.m_sg_btn, R.id.m_lst,
			R.id.activity_main_btn_turn })
	public void onClick(View v) {
		// Type 1 selects the FW flows below; it is read before the switch, so postmanInfo must
		// already be loaded.
		int type = postmanInfo.getType();
		switch (v.getId()) {
		case R.id.to_inform:
			Intent intent_notice = new Intent(ac, NoticeCenterActivity.class);
			startActivity(intent_notice);
			break;
		case R.id.to_mine:
			Intent intent_mine = new Intent(ac, MineActivity.class);
			startActivity(intent_mine);
			break;
		case R.id.to_auth:
			Intent intent_auth = new Intent(this, AuthenticationSelectActivity.class);
			startActivity(intent_auth);
			break;
		case R.id.m_td_btn:
			String tdStr = m_td_btn.getText().toString();
			Log.v("MainActivity", tdStr);
			// "抢单" is only set by the receiver when an order is offered; the isFw and isBatch
			// values from the last broadcast pick which grab call FmptOrderImpl runs. The text
			// "听单中" matches neither branch, so tapping while listening does nothing.
			if (tdStr.equals("抢单") || tdStr.contains("抢单")) {
				if(isFw) {
					orderImpl.doFwGrab();
				}else if(isBatch) {
					orderImpl.doBatchGrab();
				}else {
					orderImpl.doGrab();
				}
				
			} else if (tdStr.equals("开始接单")) {
				doKsjd();
			}
			break;
		case R.id.m_sg_btn:
			// The receiver shows "拒绝" while an order is offered; in any other state the button
			// reads "收工" and ends the work shift.
			if (m_sg_btn.getText().toString().equals("拒绝")) {
				doJJOrder();
			} else {
				doSg();
			}
			break;
		case R.id.m_lst:
			// Type 1 riders never reach XOrderListActivity from this button.
			if (type != 1) {
				Intent intent_lst = new Intent(ac, XOrderListActivity.class);
				startActivity(intent_lst);
			}
			break;
		
		case R.id.activity_main_btn_turn:
			if (type == 1) {
				Intent intent_lsts = new Intent(ac, FWOrderListActivity.class);
				startActivity(intent_lsts);
			} else {
				Intent intent_lst2 = new Intent(ac, OrderListActivity.class);
				startActivity(intent_lst2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查询业务订单详情并跳转到跟踪页面
	 */
	private void doXFw(String id) {
		// Requests "business/detail" for the id; only a "state" of "0" opens the trace screen,
		// with the parsed BusinessOrder's id. Parse errors are logged and HTTP failures are
		// ignored.
		HashMap<String, String> propertys = new HashMap<String, String>();
		propertys.put("id", id);
		HttpAsyncUtils.get(false, ac, "business/detail", propertys, new HttpAsyncUtils.OnHttpListener() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				String jsonb = responseInfo.result.toString();
				try {
					JSONObject jsonObject = new JSONObject(jsonb);
					if (jsonObject != null && jsonObject.getString("state").equals("0")) {
						JSONObject jbusiness = jsonObject.getJSONObject("business");
						BusinessOrder detail = new Gson().fromJson(jbusiness.toString(), BusinessOrder.class);
						Intent intent = new Intent(ac, FWOrderDetailsTraceActivity.class);
						intent.putExtra("ordernew_id", detail.getId());
						ac.startActivity(intent);
					}
				} catch (Exception e) {
					L.e(LOG_TAG, e.getLocalizedMessage(), e);
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@ViewInject(R.id.main_title_v)
	private RelativeLayout main_title_v = null;
	/**
	 * Ids refused successfully by doJJOrder in this activity instance; the receiver drops
	 * broadcasts for them. The list only grows and is not persisted.
	 */
	private ArrayList<String> refusedOrderIds = new ArrayList<String>();
	/**
	 * Latest result of mFmptDBService.queryOrders(), refreshed on every resume and whenever the
	 * receiver queues an id.
	 */
	private List<String> items = null;
	private IApplication mIApplication = null;
	/**
	 * Id of the order currently offered; the receiver sets it and doJJOrder sends it. A broadcast
	 * carrying the same id while busy is ignored.
	 */
	private String ordernewId = null;
	public PostmanInfo postmanInfo = null;
	/**
	 * Page whose dot currently shows as focused, so the next selection can reset it.
	 */
	private int oldPosition = 0;

	/**
	 * Both flags are overwritten at the top of every broadcast, before any filtering, so a dropped
	 * or queued broadcast still changes which grab call onClick makes.
	 */
	private boolean isFw = false;
	private boolean isBatch = false;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				isFw = intent.getBooleanExtra("isFw", false);
				isBatch = intent.getBooleanExtra("isBatch", false);
				String ordernewIdx = intent.getStringExtra("ordernew_id");
				Log.d(LOG_TAG, "ordernewIdx ==" + ordernewIdx);
				// Broadcasts without an id change only isFw and isBatch.
				if (ordernewIdx != null) {
					for (int i = 0; i < refusedOrderIds.size(); i++) {
						if (ordernewIdx.equals(refusedOrderIds.get(i))) {
							return;
						}
					}
					PopupWindow popupWindow = orderImpl.getPopupWindow();
					// An order is offered only when no order popup is up and the activity is
					// resumed. Otherwise the id is queued below and the method returns.
					if ((popupWindow == null || !popupWindow.isShowing()) && !isPause) {
						m_td_btn.setText("抢单");
						m_sg_btn.setText("拒绝");
						m_sg_btn.setVisibility(View.VISIBLE);
						ordernewId = ordernewIdx;
						if (isFw) {
							orderImpl.getFwOrderDetail(m_td_btn, ordernewIdx, ac);
						} else {
							if (isBatch) {
								orderImpl.getBatchOrderDetail(m_td_btn, ordernewIdx, ac);
							} else {
								orderImpl.getOrderDetail(m_td_btn, ordernewIdx, ac);
							}
						}
					} else {
						if (ordernewId != null && ordernewId.equals(ordernewIdx)) {
							Log.d(LOG_TAG, "====正在处理此订单");
						} else {
							// checkOrderID returns true when the id is already stored, so each id
							// is inserted once, with "0", and items is refreshed only after an
							// insert.
							boolean isE = mFmptDBService.checkOrderID(ordernewIdx);
							if (!isE) {
								mFmptDBService.insertOrUpDateUserOrder(ordernewIdx, "0");
								items = mFmptDBService.queryOrders();
							}
						}
						return;
					}
				}

			} catch (Exception e) {
				L.e(LOG_TAG, e.getLocalizedMessage(), e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window flag failures are swallowed so the screen still builds.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持亮屏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); // 解除锁屏
		} catch (Exception e) {
		}

		setContentView(R.layout.activity_main);
		ac = this;
		// Must follow setContentView so the @ViewInject fields and @OnClick bindings find their
		// views.
		ViewUtils.inject(this);
		Log.d(LOG_TAG, " ==  >>> onCreate");
		// 初始化视图
		mButton = (ImageButton) findViewById(R.id.activity_main_btn_turn);
		m_main_rl = (RelativeLayout) findViewById(R.id.m_main_rl);
		m_main_rl.setBackgroundResource(0);
		m_reword = (RelativeLayout) findViewById(R.id.m_reword);
		// 判断定位的城市
		BDLocation location = BaiduLBSService.getmLoation();
		if (location != null) {
			cityCode = location.getCityCode();
			Log.e("", ",,,,,,,,,,,," + cityCode);
		}
		if (cityCode != null) {
			// Only codes "268" and "131" change the layout. "131" hides the turn button and makes
			// the reward area open BeiJingRecommPrizeNextActivity; "268" clears the background and
			// hides that area.
			if (cityCode.equals("268")) {
				m_main_rl.setBackgroundResource(0);
				m_reword.setVisibility(View.GONE);
			} else if (cityCode.equals("131")) {
				mButton.setVisibility(View.GONE);
				m_main_rl.setBackgroundResource(R.drawable.dianjichakan);
				m_reword.setVisibility(View.VISIBLE);
				m_reword.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(ac, BeiJingRecommPrizeNextActivity.class));
					}
				});
			}
		}
		images = new ArrayList<ImageView>();
		// 初始化轮播图片
		for (int i = 0; i < ICONS.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(ICONS[i]);
			images.add(imageView);

		}
		// 初始化轮播的小圆点
		dots = new ArrayList<View>();

		dots.add(findViewById(R.id.dot_0));
		dots.add(findViewById(R.id.dot_1));

		mViewPager = (ViewPager) findViewById(R.id.banner_pager);
		adapter = new ViewPagerAdapter();

		mViewPager.setAdapter(adapter);// 设置适配器
		// Keeps the dots and currentItem in step with swipes, so the timed advance continues from
		// the page the user chose.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 原来的位置恢复为普通圆点，新位置显示为选中圆点
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
				oldPosition = position;
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		try {
			Intent intent = getIntent();
			String orderIdNew = intent.getStringExtra("ordernew_id");
			Log.d(LOG_TAG, " ==  >>> orderIdNew ==" + orderIdNew);
			mIApplication = (IApplication) getApplication();
			// A missing extra defaults to 2, so every start except one flagged with fromlogin=1
			// runs doLogin.
			int where = intent.getIntExtra("fromlogin", 2);
			if (where != 1) {
				// 执行登陆
				doLogin();
			}
			// Passing true lets the profile response open an order list when the rider already has
			// current orders.
			isInit = true;
			upDateUser(isInit);
			// The receiver and onResume both use these two objects, so they must exist before
			// registerReceiver runs.
			orderImpl = new FmptOrderImpl(ac);
			mFmptDBService = new FmptDBService(ac);
			// Alpha 100 of 255 makes the auth panel background partly transparent.
			main_auth_v.getBackground().setAlpha(100);
			mIntentFilter = new IntentFilter("fmpt_ordernew_action");

			postmanInfo = FmPtUtils.getUserInfo(ac);
			initV();

			// If any earlier step in this block throws, the receiver is never registered;
			// onDestroy's unregister is wrapped for that case.
			ac.registerReceiver(receiver, mIntentFilter);

		} catch (Exception e) {
			L.e(LOG_TAG, e.getLocalizedMessage(), e);

		}

		// Runs outside the try, so the version check happens even when setup above fails.
		checkVersion(ac);

	}

	private void doLogin() {
		// Rebuilds a login request from the phone in the stored "user_info" JSON, the fixed
		// codeSMS value and the current position, then posts it to "login". On success it replaces
		// "user_info" with the returned postman JSON and calls FmPtUtils.loginHX with "p" followed
		// by the id.
		try {
			BDLocation amLocation = BaiduLBSService.getmLoation();
			LoginTo loginTo = new LoginTo();
			loginTo.setAction("Login");
			loginTo.setDev("1");
			String codeSMS = "123456";
			String userinfo = SPUtils.get(ac, "user_info");
			JSONObject user = new JSONObject(userinfo);
			String phoneNum = user.getString("phone");
			loginTo.setLoginInfo(loginTo.new LoginInfo(phoneNum, "1", codeSMS, "", "2"));
			// Defaults used when there is no location fix: city "0371" and coordinates 0.0.
			String cityCode = "0371";
			Double geoLat = 0.0;
			Double geoLng = 0.0;
			if (amLocation != null) {
				cityCode = amLocation.getCityCode();
				geoLat = amLocation.getLatitude();
				geoLng = amLocation.getLongitude();
			}
			// Longitude is passed before latitude.
			loginTo.setPosition(loginTo.new Position("" + geoLng, "" + geoLat,
					cityCode, "1"));
			String json = new Gson().toJson(loginTo);
			L.d(LOG_TAG, "loginTo:" + json);
			HttpAsyncUtils.post(false, ac, "login", json, new HttpAsyncUtils.OnHttpListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {

					try {
						String jsonb = responseInfo.result.toString();
						L.d(LOG_TAG, "onSuccess:" + jsonb);
						JSONObject jsonObject = new JSONObject(jsonb);
						// Only "state" "0" with a "postman" object counts as success; a missing
						// key throws and shows the 登录异常 toast.
						if (jsonObject != null && jsonObject.getString("state").equals("0")) {
							JSONObject jobjPostman = jsonObject.getJSONObject("postman");
							L.d(LOG_TAG, "jobjPostman:" + jobjPostman);
							if (jobjPostman != null) {
								try {
									String id = jobjPostman.getString("id");
									SPUtils.put(ac, "user_info", jobjPostman.toString());
									FmPtUtils.loginHX(ac, "p" + id);
								} catch (Exception e) {
									L.e(LOG_TAG, e.getLocalizedMessage(), e);
								}

							} else {
								Ts.showLong(ac, "登录失败！");
							}
						} else {
							Ts.showLong(ac, "登录失败！");

						}
					} catch (Exception e) {
						Ts.showLong(ac, "登录异常：" + e.getLocalizedMessage());
						L.e(LOG_TAG, e.getLocalizedMessage(), e);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
			});
		} catch (Exception e) {
			Ts.showLong(ac, "登录异常：" + e.getLocalizedMessage());
			L.e(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	// 当前所在的城市
	private String cityCode = null;
	/**
	 * Shared by the page listener and the handler, both on the main thread.
	 */
	private int currentItem;
	private ViewPagerAdapter adapter;

	private ImageButton mButton;

	/**
	 * Warning dialog made by isPackInstall; onResume dismisses a showing one first, so repeated
	 * resumes do not stack them.
	 */
	private NormalTipDialog dialog;
	private RelativeLayout m_main_rl;
	private String count;
	private TextView mXOrderNumber;
	private RelativeLayout m_reword;

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(LOG_TAG, " ==  >>> onResume");

		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		isPackInstall();
		isPause = false;
		IApplication.isMain = true;
		try {
			// Skipped only on the resume right after onCreate, which already requested the
			// profile.
			if (!isInit) {
				upDateUser(isInit);
			}

			postmanInfo = FmPtUtils.getUserInfo(ac);
			String todayOrders = postmanInfo.getTodayOrders();
			count = postmanInfo.getCurrentOrders();
			// A "0" count hides the turn button, and nothing in this class makes it visible again.
			if(count.equals("0")) mButton.setVisibility(View.GONE);
			if (todayOrders == null || todayOrders.equals("")) {
				todayOrders = "0";
			}

			String todayLucre = postmanInfo.getTodayLucre();
			if (todayLucre == null || todayLucre.equals("")) {
				todayLucre = "0";
			}
			String state = postmanInfo.getState();
			if (state != null) {
				// strtoInt gives -10 for a missing number. initAuth then shows the panel with
				// unchanged text, and checkSg takes its off-work branch.
				int stateInt = strtoInt(state);
				initAuth(stateInt);
				checkSg(stateInt);
			} else {
				main_auth_v.setVisibility(View.VISIBLE);
			}
			// Profession "0" shows orders and earnings through the format string, "1" shows orders
			// only, and any other value leaves the text as it was.
			if (postmanInfo.getProfession().equals("0")) {
				m_explain.setText(getResources().getString(R.string.s_m_explain, todayOrders, todayLucre));
			} else if (postmanInfo.getProfession().equals("1")) {
				m_explain.setText("今日完成订单" + todayOrders);
			}

			PopupWindow popupWindow = orderImpl.getPopupWindow();
			L.d(LOG_TAG, "mIApplication.orderLS ==" + mIApplication.orderLS);
			L.d(LOG_TAG, "mIApplication.orderBLS ==" + mIApplication.orderBLS);
			// A parked order is replayed through this activity's own broadcast so it takes the
			// receiver's normal path. The field is cleared once sent, so it is replayed once;
			// isPause is already false here, so the receiver shows it.
			if (popupWindow == null || !popupWindow.isShowing()) {
				if (postmanInfo.getType() == 1) {
					if (mIApplication.orderBLS != null) {
						Intent intent = new Intent();
						intent.putExtra("ordernew_id", mIApplication.orderBLS.getId());
						intent.setAction("fmpt_ordernew_action");
						intent.putExtra("isFw", true);
						sendBroadcast(intent);
						mIApplication.orderBLS = null;
					}
				} else {
					// Non-FW riders replay orderLS first; batchOrder is sent only when orderLS is
					// null, so at most one order goes out per resume.
					if (mIApplication.orderLS != null) {
						Intent intent = new Intent();
						intent.putExtra("ordernew_id", mIApplication.orderLS.getId());
						intent.setAction("fmpt_ordernew_action");
						intent.putExtra("isFw", false);
						sendBroadcast(intent);
						mIApplication.orderLS = null;
					} else if (mIApplication.batchOrder != null) {
						Intent intent = new Intent();
						intent.putExtra("ordernew_id", mIApplication.batchOrder.getId());
						intent.setAction("fmpt_ordernew_action");
						intent.putExtra("isBatch", true);
						sendBroadcast(intent);
						mIApplication.batchOrder = null;
					}
				}

			}

		} catch (Exception e) {
			L.e(LOG_TAG, e.getLocalizedMessage(), e);
		} finally {
			// Runs even if the profile handling above throws, so later resumes always refresh the
			// profile.
			isInit = false;
		}

		// GPS is checked before the network, so only one blocking dialog appears; either left
		// button closes the activity.
		if (!GPSUtils.isOPen(ac)) {
			final NormalDialog dialog = new NormalDialog(ac);
			dialog.content("请打开GPS,才能正常使用").style(1).btnText("取消", "去设置")
					.titleTextSize(23).show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
				@Override
				public void onBtnLeftClick() {
					dialog.dismiss();
					ac.finish();
				}
			});
			dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
				@Override
				public void onBtnRightClick() {
					dialog.dismiss();
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

				}
			});

		} else if (!NetUtils.isConnected(ac)) {
			final NormalDialog dialog = new NormalDialog(ac);
			dialog.content("请打开网络连接（WiFi或数据网络）,才能正常使用").style(1).btnText("取消", "去设置")
					.titleTextSize(23).show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
				@Override
				public void onBtnLeftClick() {
					dialog.dismiss();
					ac.finish();
				}
			});
			dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
				@Override
				public void onBtnRightClick() {
					dialog.dismiss();
					NetUtils.openSetting(ac);

				}
			});
		}

		items = mFmptDBService.queryOrders();

	}

	private void checkVersion(final Activity activity) {
		// Sends the installed versionCode as "id" to "android/check". A "state" of "0" shows a
		// non-cancelable upgrade dialog, whose right button opens the returned "apk" URI and
		// finishes the activity. Failures are logged only.
		try {
			int versionCode = AppUtils.getVersionCode(activity);
			HashMap<String, String> propertys = new HashMap<String, String>();
			propertys.put("id", "" + versionCode);
			HttpAsyncUtils.get(false, activity, "android/check", propertys, new HttpAsyncUtils.OnHttpListener() {
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try {
						String jsonS = responseInfo.result.toString();
						Log.d(LOG_TAG, "jsonS ==" + jsonS);
						JSONObject jsonb = new JSONObject(jsonS);
						String state = jsonb.getString("state");
						if (state != null && state.equals("0")) {
							JSONObject versionJs = jsonb.getJSONObject("version");
							// The value is discarded, but getString throws when "name" is missing,
							// so such a response shows no dialog.
							versionJs.getString("name");
							final String version = versionJs.getString("version");
							final String apk = versionJs.getString("apk");
							final NormalDialog dialog = new NormalDialog(activity);
							dialog.content("发现新版本" + version + ",建议立即升级！").style(1).btnText("取消", "立即升级")
									.titleTextSize(23).show();
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setOnBtnLeftClickL(new OnBtnLeftClickL() {
								@Override
								public void onBtnLeftClick() {
									dialog.dismiss();

								}
							});
							dialog.setOnBtnRightClickL(new OnBtnRightClickL() {
								@Override
								public void onBtnRightClick() {
									dialog.dismiss();
									try {
										Intent intent = new Intent("android.intent.action.VIEW");
										intent.setData(Uri.parse(apk));
										startActivity(intent);
										ac.finish();
									} catch (Exception e) {
										L.e(LOG_TAG, e.getLocalizedMessage(), e);
									}

								}
							});
						}

					} catch (Exception e) {
						L.e(LOG_TAG, e.getLocalizedMessage(), e);
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
			});
		} catch (Exception e) {
			L.e(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 视图翻页
	 */
	@Override
	protected void onStart() {
		// A new single-thread executor is created on every start, matching onStop's shutdown. With
		// a fixed delay the first page change comes six minutes after start and then every six
		// minutes.
		super.onStart();
		Log.d(LOG_TAG, " ==  >>> onStart");
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔6分钟切换一张图片
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 6, 6, TimeUnit.MINUTES);
	}

	@Override
	protected void onStop() {
		// onStart makes a new one each time
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Drops every parked order so nothing is replayed on return, and doD cancels any offer on
		// screen.
		Log.d(LOG_TAG, " ==  >>> onPause");
		isPause = true;
		IApplication.isMain = false;
		mIApplication.orderLS = null;
		mIApplication.orderBLS = null;
		mIApplication.batchOrder = null;

		doD();
		super.onPause();
	}

	/**
	 * 取消正在进行的抢单
	 */
	private void doD() {
		try {
			// Stops the order flow and its speech, then resets the buttons; checkSg overwrites
			// "听单中" with "开始接单" unless the stored state is 3. ordernewId is left as it was.
			orderImpl.isRun(false);
			// 取消弹窗
			orderImpl.dismissDialog();
			orderImpl.ttsDestroy();
			m_td_btn.setText("听单中");

			if (postmanInfo != null) {
				checkSg(ac.strtoInt(ac.postmanInfo.getState()));
			}

		} catch (Exception e) {
			L.e(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Wrapped because onCreate may have failed before registering the receiver.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			L.e(LOG_TAG, e.getLocalizedMessage(), e);
		}

		super.onDestroy();
	}

	public int strtoInt(String state) {
		// -10 is the fallback for unparsable input, including null, which makes Integer.valueOf
		// throw. For example "3" gives 3 and "abc" gives -10, which initAuth and checkSg treat as
		// an unknown state.
		int stateInt = -10;
		try {
			stateInt = Integer.valueOf(state);
		} catch (Exception e) {
			L.e(LOG_TAG, e.getLocalizedMessage(), e);
		}
		return stateInt;
	}

	private ArrayList<ImageView> images;
	private ArrayList<View> dots;

	public void doJJOrder() {
		// Does nothing without an offered order. On "state" 0 the id joins refusedOrderIds and the
		// offer is torn down as in doD; other states and failures change nothing.
		try {
			if (ordernewId != null) {
				JSONObject jsonTo = new JSONObject();
				jsonTo.put("id", ordernewId);
				HttpAsyncUtils.post(false, ac, "postman/order/refuse", jsonTo.toString(), new HttpAsyncUtils.OnHttpListener() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							JSONObject jsonB = new JSONObject(responseInfo.result.toString());
							if (jsonB != null && jsonB.getInt("state") == 0) {
								Ts.showLong(ac, "此单屏蔽成功");
								// ordernewId is read when the response arrives, not when the
								// request was sent.
								refusedOrderIds.add(ordernewId);

								m_td_btn.setText("听单中");
								orderImpl.isRun(false);
								// 取消弹窗
								orderImpl.dismissDialog();
								orderImpl.ttsDestroy();
								if (postmanInfo != null) {
									checkSg(strtoInt(postmanInfo.getState()));
								}

							}
						} catch (JSONException e) {
							L.e(LOG_TAG, e.getLocalizedMessage(), e);
						}
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getLocalizedMessage(), e);
		}

	}

	private void doSg() {
		// Posts work "2". On success it rewrites the stored "user_info" state to "2", reloads
		// postmanInfo, sets the buttons as checkSg(2) would, and speaks a confirmation. Any other
		// state shows the server's "msg".
		try {
			JSONObject jsonTo = new JSONObject();
			jsonTo.put("work", "2");
			HttpAsyncUtils.post(true, ac, "postman/setup", jsonTo.toString(), new HttpAsyncUtils.OnHttpListener() {
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try {
						JSONObject jsonB = new JSONObject(responseInfo.result.toString());
						if (jsonB != null && jsonB.getInt("state") == 0) {
							// Stored first, then reloaded, so postmanInfo and the stored JSON
							// agree on the new state.
							SPUtils.put(ac, "user_info", new JSONObject(SPUtils.get(ac, "user_info")).put("state", "2").toString());
							postmanInfo = FmPtUtils.getUserInfo(ac);
							m_sg_btn.setVisibility(View.GONE);
							m_lst.setVisibility(View.GONE);
							m_td_btn.setText("开始接单");
							speechText("收工成功，可以休息了。");
						} else {
							String msg = jsonB.getString("msg");
							Ts.showShort(ac, "失败：" + msg);

						}
					} catch (JSONException e) {
						L.e(LOG_TAG, e.getLocalizedMessage(), e);
					}
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	private void doKsjd() {
		// Posts work "1"; on success the stored state becomes "3", the on-work state that checkSg
		// shows with the end-shift button and the order list. Error responses and failures are
		// ignored without a message.
		try {
			JSONObject jsonTo = new JSONObject();
			jsonTo.put("work", "1");
			HttpAsyncUtils.post(true, ac, "postman/setup", jsonTo.toString(), new HttpAsyncUtils.OnHttpListener() {
				@Override
				public void onSuccess(ResponseInfo<Object> responseInfo) {
					try {
						JSONObject jsonB = new JSONObject(responseInfo.result.toString());
						if (jsonB != null && jsonB.getInt("state") == 0) {
							SPUtils.put(ac, "user_info", new JSONObject(SPUtils.get(ac, "user_info")).put("state", "3").toString());
							postmanInfo = FmPtUtils.getUserInfo(ac);
							m_sg_btn.setVisibility(View.VISIBLE);
							m_lst.setVisibility(View.VISIBLE);
							m_sg_btn.setText("收工");
							m_td_btn.setText("听单中");
							speechText("开工成功，可以接单了。");
						}
					} catch (JSONException e) {
						L.e(LOG_TAG, e.getLocalizedMessage(), e);
					}
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Pages are the fixed ImageViews in images. instantiateItem returns the same view it adds, so
	 * isViewFromObject can compare by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(images.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(images.get(position));
			return images.get(position);
		}

	}

	/**
	 * 初始化
	 */
	private void initV() {
		// Sets the buttons from the stored state before any network response arrives.
		if (postmanInfo != null) {
			checkSg(strtoInt(postmanInfo.getState()));
		}
	}

	@ViewInject(R.id.m_td_bo)
	private ImageView m_td_bo = null;

	/***
	 * 设置认证信息
	 * 
	 * @param state
	 *            骑手状态
	 */
	private void initAuth(int state) {
		try {
			// States 2 and 3 hide the auth panel. 0 asks for verification and shows the auth
			// button, 1, -1 and -2 show fixed messages, and any other value shows the panel with
			// its previous text.
			if (state == 2 || state == 3) {
				main_auth_v.setVisibility(View.GONE);
			} else {
				main_auth_v.setVisibility(View.VISIBLE);
			}
			if (state == 0) {
				auth_sm.setText("只有通过身份验证，才能正常抢单~");
				to_auth.setVisibility(View.VISIBLE);
			} else if (state == 1) {
				auth_sm.setText("认证申请正在审核中...");
				to_auth.setVisibility(View.GONE);
			} else if (state == -1) {
				auth_sm.setText("您被解聘,不能再次申请");
				to_auth.setVisibility(View.GONE);
			} else if (state == -2) {
				auth_sm.setText("您的账号已注销 ");
				to_auth.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			L.e(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * 检查收工接单
	 */
	public void checkSg(int state) {
		try {
			// Only state 3 counts as on work; 2 and every other value, including strtoInt's -10,
			// give the same off-work layout.
			if (state == 3) {
				// 收工出现，接单列表出现
				m_lst.setVisibility(View.VISIBLE);
				m_sg_btn.setVisibility(View.VISIBLE);
				m_sg_btn.setText("收工");
				m_td_btn.setText("听单中");
			} else if (state == 2) {
				// 收工不出现，接单列表不出现
				m_sg_btn.setVisibility(View.GONE);
				m_lst.setVisibility(View.GONE);
				m_td_btn.setText("开始接单");
			} else {
				m_sg_btn.setVisibility(View.GONE);
				m_lst.setVisibility(View.GONE);
				m_td_btn.setText("开始接单");
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getLocalizedMessage(), e);
		}

	}

	/**
	 * 刷新用户信息
	 */
	private void upDateUser(final boolean isInitial) {
		try {
			// No request is made without a stored user id.
			String id = FmPtUtils.getUserID(ac);
			if (id != null) {
				HashMap<String, String> propertys = new HashMap<String, String>();
				propertys.put("id", id);
				propertys.put("type", "2");
				HttpAsyncUtils.get(false, ac, "profile", propertys, new HttpAsyncUtils.OnHttpListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {

						try {
							String jsonb = responseInfo.result.toString();
							L.d(LOG_TAG, "onSuccess:" + jsonb);
							JSONObject jsonObject = new JSONObject(jsonb);
							String state = jsonObject.getString("state");
							if (state != null && state.equals("0")) {
								JSONObject jobjPostman = jsonObject.getJSONObject("postman");
								if (jobjPostman != null) {
									// The fresh postman JSON replaces "user_info" before the auth
									// and button state are applied.
									SPUtils.put(ac, "user_info", jobjPostman.toString());
									int postmanState = jobjPostman.getInt("state");
									initAuth(postmanState);
									checkSg(postmanState);
									int currentOrders = jobjPostman.getInt("currentOrders");
									int type = jobjPostman.getInt("type");
									if (currentOrders > 0 && isInitial) {// 如果有单，跳转到订单列表
										// True unless both parked orders are set. For example,
										// with only orderLS parked it is still true, and the list
										// opens.
										if (mIApplication.orderLS == null || mIApplication.orderBLS == null) {
											if (type == 1) {
												Intent intent_lsts = new Intent(ac, FWOrderListActivity.class);
												startActivity(intent_lsts);
											} else {
												Intent intent_lst = new Intent(ac, OrderListActivity.class);
												startActivity(intent_lst);
											}
										}
									}

								} else {
									Ts.showShort(ac, "更新用户信息失败");
								}
							}
						} catch (Exception e) {
							L.e(LOG_TAG, e.getLocalizedMessage(), e);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
				});
			}

		} catch (Exception e) {
			L.e(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	private SpeechTool speechTool = null;

	/**
	 * Destroys any earlier SpeechTool so only one exists. Playback starts only after the init
	 * callback reports ErrorCode.SUCCESS, and the tool destroys itself after speaking without
	 * error.
	 */
	private void speechText(String text) {
		try {

			// 创建SpeechTool对象
			if (speechTool != null)
				speechTool.ttsDestroy();
			speechTool = new SpeechTool(ac, new InitListener() {
				@Override
				public void onInit(int code) {
					try {
						Log.d(LOG_TAG, "InitListener init() code = " + code);
						if (code != ErrorCode.SUCCESS) {
							Ts.showLong(ac, "初始化失败,错误码：" + code);
						} else {
							// 初始化成功，开始播放
							speechTool.ttsPlay(text, new SynthesizerListener() {
								@Override
								public void onSpeakBegin() {
								}

								@Override
								public void onSpeakPaused() {

								}

								@Override
								public void onSpeakResumed() {
								}

								@Override
								public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
								}

								@Override
								public void onSpeakProgress(int percent, int beginPos, int endPos) {
								}

								@Override
								public void onCompleted(SpeechError error) {
									try {
										if (error == null) {
											speechTool.ttsDestroy();
										} else if (error != null) {
											speechTool.showTip(error.getPlainDescription(true));
										}
									} catch (Exception e) {
									}

								}

								@Override
								public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
								}

							});

						}
					} catch (Exception e) {
						L.e(LOG_TAG, e.getLocalizedMessage(), e);
					}

				}
			});
		} catch (Exception e) {
			L.e(LOG_TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Runs on the executor thread and only posts a message, so the pager itself is changed on the
	 * handler's thread.
	 */
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// 通过handler切换图片
			handler.obtainMessage().sendToTarget();
		}

	}

	/**
	 * Built as a field with the default constructor, so it is bound to the looper of the thread
	 * that creates the activity.
	 */
	private Handler handler = new Handler() {
		/**
		 * 接收到消息后显示下一张图片
		 */
		@Override
		public void handleMessage(Message msg) {
			// Advanced here on the main thread, where swiping also sets currentItem.
			currentItem = (currentItem + 1) % ICONS.length;
			mViewPager.setCurrentItem(currentItem);

		}

	};
	private ViewPager mViewPager;
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// Sends the user to the home screen instead of finishing, so the activity and its order
		// receiver stay alive.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);

	}

	/**
	 * 判断是否安装
	 */
	private void isPackInstall() {
		// Checks for the package named in the code; getPackageInfo throws when it is absent,
		// leaving pack null and skipping the dialog.
		PackageInfo pack = null;
		try {
			pack = getPackageManager().getPackageInfo("com.slkj.paotui.worker", 0);
		} catch (Exception e) {
		}
		if (pack != null) {
			BaseAnimatorSet bas_in = new FlipVerticalSwingEnter();
			BaseAnimatorSet bas_out = new FadeExit();
			// Non-cancelable warning whose only button opens the system uninstall screen for that
			// package.
			dialog = new NormalTipDialog(this);
			dialog.title("警告");
			dialog.titleTextColor(Color.RED);
			dialog.content("检测到您手机存在异常软件，会影响您的正常接单，请卸载后使用")
					.btnText("卸载").showAnim(bas_in).dismissAnim(bas_out).show();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnBtnClickL(new OnBtnClickL() {
				@Override
				public void onBtnClick() {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setAction("android.intent.action.DELETE");
					intent.setData(Uri.parse("package:com.slkj.paotui.worker"));
					startActivity(intent);
				}
			});

		}
	}

}
