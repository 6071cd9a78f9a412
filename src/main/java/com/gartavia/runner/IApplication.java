/*
 * Acts as the process-wide Application: at startup it sets up the speech, chat, map and
 * image-loading libraries, starts the location service, logs in to chat and registers a listener
 * for incoming chat messages. Each command message carries an action string and an optional
 * integer id, and doOrder dispatches on them. Depending on the action, doOrder broadcasts to a
 * running screen, stores the id through FmptDBService, fetches the order over HTTP and notifies,
 * or posts a plain status notification. For new-order pushes, the static isMain flag and the
 * orderLS and batchOrder fields decide which of those paths is taken. Activity lifecycle callbacks
 * keep a map of live activities by class name, and exit() finishes them.
 */
package com.gartavia.runner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.gartavia.runner.db.FmptDBService;
import com.gartavia.runner.jsonbean.BatchOrder;
import com.gartavia.runner.jsonbean.BusinessOrder;
import com.gartavia.runner.jsonbean.GetOrderDetail;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.service.BaiduLBSService;
import com.gartavia.runner.utils.FmPtUtils;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechUtility;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Holds state that outlives any single screen: the activity map, the last notified orders and the
 * PostmanInfo profile, all reached through the Application instance, while the two static flags
 * are shared across the process.
 */
@SuppressLint("NewApi")public class IApplication extends Application{
	/**
	 * Every notification in this class is posted under this one id, so each new one replaces the
	 * one currently shown instead of adding another.
	 */
	private static final int NOTIFYID_1 =1;
	private static final String TAG="IApplication";
	/**
	 * Keyed by Activity.getLocalClassName(), so it holds at most one activity per class; it is
	 * filled in onActivityCreated and drained in onActivityDestroyed.
	 */
	public Map<String, Activity> mActivitys = new HashMap<String, Activity>();
	public static Boolean isRun =false;
	/**
	 * When true, new-order pushes are only broadcast with action fmpt_ordernew_action for a
	 * receiver to handle; when false, they are fetched and notified here or stored.
	 */
	public static Boolean isMain =false;
	/**
	 * Set to this in onCreate, before anything that needs a Context runs; it is used for
	 * broadcasts, intents and notification builders.
	 */
	private Context context =null;
	/**
	 * Created in onCreate. Its checkOrderID result gates every new-order push, and
	 * insertOrUpDateUserOrder records ids that arrive while a notified order is held.
	 */
	private FmptDBService mFmptDBService=null;
	/**
	 * Reloaded from FmPtUtils.getUserInfo each time a plain order is notified; its profession
	 * value picks the notification text.
	 */
	public PostmanInfo postmanInfo =null;
	@Override
	public void onCreate() {
		// Runs before super.onCreate() and before context is assigned, so it receives this
		// directly.
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		super.onCreate();
		this.context =this;
		// Needs context, which is why the assignment above comes first.
		mFmptDBService= new FmptDBService(this.context);
		// The chat SDK is initialised before the loginHX call and before setAppInited; the event
		// listener is registered only after both.
		EMChat.getInstance().init(this);
		this.startService(new Intent(this, BaiduLBSService.class));
		SDKInitializer.initialize(getApplicationContext());
		FmPtUtils.loginHX(this.context);
        EMChat.getInstance().setAppInited();
        // Listens only for new-message and new-command-message events; ordinary messages are just
        // logged, and command messages are routed into doOrder.
        EMChatManager.getInstance().registerEventListener(
                new EMEventListener() {
                    @Override
                    public void onEvent(EMNotifierEvent event) {
                        // The cast runs for both event types before the switch, but only the
                        // command branch reads the body.
                        EMMessage message = (EMMessage) event.getData();
                        switch (event.getEvent()) {
                            case EventNewMessage:
									Log.d(TAG,"EMEventListener >>> 收到新消息");
                            break;
                            case EventNewCMDMessage:
								try {
									Log.d(TAG,"收到透传消息 >>> message =="+message);
									// The body's action string selects the branch taken in
									// doOrder.
									CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
									Log.d(TAG,"收到透传消息 >>>  cmdMsgBody.toString() =="+cmdMsgBody.toString());
									String action=cmdMsgBody.action;
									Log.d(TAG,"收到透传消息 >>> action =="+action);
									// Fallback for a missing id: if reading the int attribute
									// throws, id stays -100 and doOrder receives the string
									// "-100".
									int id=-100;

									try {
										id=message.getIntAttribute("id");
										Log.d(TAG,"收到透传消息 >>> id =="+id);
									} catch (Exception e) {
										Log.d(TAG,"收到透传消息 >>> 没有id属性");
									}
									// Converts the int to text, so an id of 42 reaches doOrder as
									// "42". Any exception from the body cast or from doOrder is
									// logged by the outer catch, and the listener keeps running.
									doOrder(action, ""+id, message);
								} catch (Exception e) {
									Log.e(TAG,e.getLocalizedMessage(),e);
								}
							break;
                            default:
                            break;
                        }
                    }
                },  new EMNotifierEvent.Event[]{
                    EMNotifierEvent.Event.EventNewCMDMessage,
                    EMNotifierEvent.Event.EventNewMessage});
        // These callbacks feed mActivitys and mActivity for every activity in the process.
        this.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // Configures the shared ImageLoader singleton once per process.
        initImageLoader(this);
	}

	/**
	 * Only the created, destroyed and resumed callbacks change state; the others just log.
	 */
	public ActivityLifecycleCallbacks activityLifecycleCallbacks=new ActivityLifecycleCallbacks() {
		
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			L.d(TAG,activity.getLocalClassName()+">>>> onActivitySaveInstanceState");
		}
		
		@Override
		public void onActivityResumed(Activity activity) {
			L.d(TAG,activity.getLocalClassName()+">>>> onActivityResumed");
			mActivity = activity;
		}
		
		@Override
		public void onActivityPaused(Activity activity) {
			L.d(TAG,activity.getLocalClassName()+">>>> onActivityPaused");
		}
		
		@Override
		public void onActivityStopped(Activity activity) {
			L.d(TAG,activity.getLocalClassName()+">>>> onActivityStopped");
		}
		
		@Override
		public void onActivityStarted(Activity activity) {
			L.d(TAG,activity.getLocalClassName()+">>>> onActivityStarted");
		}
		
		@Override
		public void onActivityDestroyed(Activity activity) {
			String name = activity.getLocalClassName();
			L.d(TAG,name+">>>> onActivityDestroyed");
			// Removal is by class name, so destroying any instance of that class drops the stored
			// entry.
			if (mActivitys != null && mActivitys.containsKey(name)) {
				mActivitys.remove(name);
			}
		}
		
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			String name = activity.getLocalClassName();
			L.d(TAG,name+">>>> onActivityCreated");
			// A second live instance of the same class is not stored; the first one stays in the
			// map.
			if (mActivitys != null && !mActivitys.containsKey(name)) {
				mActivitys.put(name, activity);
			}
		}
	};
	/**
	 * Holds the most recently resumed activity; only onActivityResumed writes it.
	 */
	private Activity mActivity = null;

	private void doUpdateAPK(Activity activity){


	}

	/**
	 * Finishes every tracked activity and returns false if any finish throws, leaving the rest
	 * unfinished. The map itself is emptied only through onActivityDestroyed.
	 */
	public boolean exit(){
		L.d(TAG,">>>> exit");
		boolean result =true;
		try {
			if (mActivitys != null) {
				// finish() only schedules destruction, so onActivityDestroyed removes entries
				// after this loop rather than during it.
				Iterator<Entry<String, Activity>> iterator = mActivitys.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, Activity> entry = iterator.next();
					String activityName = entry.getKey();
					Activity activity = entry.getValue();
					L.d(TAG,">>>> exit activityName ="+activityName);
					activity.finish();
					if(activityName.contains("MainActivity") && !activityName.contains("LoginActivity")){
					}
				}
			}
		} catch (Exception e) {
			result=false;
			L.e(TAG,e.getLocalizedMessage(),e);
		}
		return result;
	}
	
	/**
	 * Compares action against each known push type in turn. An unknown action matches nothing and
	 * is ignored, while a null action throws on equals and is logged by the outer catch. The id is
	 * the text form built by the listener, which is "-100" when the message had none.
	 */
	private void doOrder(String action,String id, EMMessage message) {
		try {
		if (action.equals("ordernew")) {
			Log.e(TAG,"action,,,,,,,,,,,,,,,,,,,,,,,,,,"+action);
				try {
					// Processing goes on only when checkOrderID returns false for this id; a true
					// result drops the push.
					boolean isE = mFmptDBService.checkOrderID(id);
					if (!isE) {
						Log.d(TAG,"isE,,,,,,,,,,,,,,,,,,,,,,,,,,"+isE);
						// With isMain true, the id is sent in a broadcast with isFw false and
						// isBatch false, so a receiver can tell plain, service and batch orders
						// apart by those two extras.
						if (isMain) {
							Log.d(TAG,"isMain,,,,,,,,,,,,,,,,,,,,,,,,,,"+isMain);
							Intent intent = new Intent();
							intent.putExtra("ordernew_id", id);
							intent.putExtra("isFw", false);
							intent.putExtra("isBatch", false);
							intent.setAction("fmpt_ordernew_action");
							context.sendBroadcast(intent);
						}else{
							Log.v(TAG, orderLS == null ? "-------------->0" :"---------------->1");
							// With no held order, the id is fetched and notified through doX; once
							// doX has notified an order, later ids are saved with status "0"
							// instead.
							if (orderLS == null) {
								doX(id);
								Log.d(TAG,"orderLS,,,,,,,,,,,,,,,,,,,,,,,,,,"+orderBLS);
							}else{
								mFmptDBService.insertOrUpDateUserOrder(id, "0");
								Log.d(TAG,"id,,,,,,,,,,,,,,,,,,,,,,,,,,"+id);
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.getLocalizedMessage(),e);
				}
			} else if (action.equals("postmanpass")) {
				Intent it= new Intent(this.context,MainActivity.class);
				doNotification("恭喜您已通过审核通知", "",it);
			} else if (action.equals("postmanunpass")) {
				Intent it= new Intent(this.context,MainActivity.class);
				doNotification("您未通过审核通知", "",it);
			} else if (action.equals("ordercancel")) {
				Intent it= new Intent(this.context,OrderListActivity.class);
				doNotification("取消订单通知", "您已经抢到的订单被取消了~",it);
			} else if (action.equals("postmanlucre")) {
				// The lucre attribute is read from the message and put into the text unchanged.
				String lucre=message.getStringAttribute("lucre");
				Intent it= new Intent(this.context,BalanceActivity.class);
				doNotification("收益到账通知", "您的账户收到"+lucre+"元~",it);
			} else if (action.equals("systemnotify")) {
				Intent it= new Intent(this.context,NoticeCenterActivity.class);
				String title=message.getStringAttribute("title");
				String content =message.getStringAttribute("content");
				doNotification(title, content,it);
			} else if (action.equals("notify")) {
				Intent it= new Intent(this.context,NoticeCenterActivity.class);
				String title=message.getStringAttribute("title");
				String content =message.getStringAttribute("content");
				doNotification(title, content,it);
			}  else if (action.equals("businessnew")) {
					try {
					boolean isE = mFmptDBService.checkOrderID(id);
					if (!isE) {
						if (isMain) {
							Intent intent = new Intent();
							intent.putExtra("ordernew_id", id);
							intent.putExtra("isFw", true);
							intent.putExtra("isBatch", false);
							intent.setAction("fmpt_ordernew_action");
							context.sendBroadcast(intent);
						}else{
							if (orderLS == null) {
								doXFw(id);
							}else{
								mFmptDBService.insertOrUpDateUserOrder(id, "0");
							}
						}
						
					}
				} catch (Exception e) {
					Log.e(id,e.getLocalizedMessage(),e);					
				}
			} else if (action.equals("businesscatch")) {
			} else if (action.equals("businessconfirm")) {
				this.doBusinessStateChange(id, 4,message);
			} else if (action.equals("businesschange")) {
				this.doBusinessStateChange(id, -11,message);
			} else if (action.equals("businessfinish")) {
				this.doBusinessStateChange(id, 5,message);
			} else if (action.equals("businesscancel")) {
				this.doBusinessStateChange(id,7,message);
			} else if (action.equals("batchnew")) {
				try {
					boolean isE = mFmptDBService.checkOrderID(id);
					if (!isE) {
						if (isMain) {
							Intent intent = new Intent();
							intent.putExtra("isFw", false);
							intent.putExtra("ordernew_id", id);
							intent.putExtra("isBatch", true);
							intent.setAction("fmpt_ordernew_action");
							context.sendBroadcast(intent);
						}else{
							if (batchOrder == null) {
								doXBatch(id);
							}else{
								mFmptDBService.insertOrUpDateUserOrder(id, "0");
							}
						}
					}
				} catch (Exception e) {
					Log.e(id,e.getLocalizedMessage(),e);
					
				}

			} 
		} catch (Exception e) {
			L.e(TAG,e.getLocalizedMessage(),e);
		}
			
		}
	
	/**
	 * Posts a notification only for the four codes doOrder passes, each opening
	 * FWOrderDetailsTraceActivity with the id. It then always broadcasts
	 * fmpt_orderstate_change_action with the id, the state and isFw true. For example,
	 * businesschange gives -11: a notification plus a broadcast whose ordernew_state is -11; any
	 * other code would go straight to the broadcast.
	 */
	private void doBusinessStateChange(String id, int state,EMMessage message) {
		try {
		if (state == 4) {
			Intent it= new Intent(this.context,FWOrderDetailsTraceActivity.class);
			it.putExtra("ordernew_id", id);
			doNotification("服务确认通知", "",it);
		} else if (state == 5) {
			Intent it= new Intent(this.context,FWOrderDetailsTraceActivity.class);
			it.putExtra("ordernew_id", id);
			doNotification("服务完成", "",it);
		} else if (state == -11) {
			Intent it= new Intent(this.context,FWOrderDetailsTraceActivity.class);
			it.putExtra("ordernew_id", id);
			doNotification("对不起，用户已重新匹配服务商", "",it);
		} else if (state == 7) {
			Intent it= new Intent(this.context,FWOrderDetailsTraceActivity.class);
			it.putExtra("ordernew_id", id);
			doNotification("服务取消", "",it);
		}
			Intent intentB = new Intent();
			intentB.putExtra("ordernew_id", id);
			intentB.putExtra("ordernew_state", state);
			intentB.putExtra("isFw", true);
			intentB.setAction("fmpt_orderstate_change_action");
			context.sendBroadcast(intentB);
		} catch (Exception e) {
		L.e(TAG,e.getLocalizedMessage(),e);
		}
	}
	/**
	 * Holds the last notification built; doNotification and all three doTz paths overwrite it.
	 */
	private Notification notify1;
	/**
	 * Builds and posts a notification with a fixed title, contentText as its text and subText
	 * below it, which opens the given intent when tapped. It vibrates, flashes the lights, plays a
	 * bundled sound and is removed once tapped.
	 */
	public  void doNotification(String contentText , String subText, Intent it){
		NotificationManager mNManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Bitmap LargeBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
		//点击Notification后页面的跳转
		PendingIntent pit = PendingIntent.getActivity(this.context, 0, it,PendingIntent.FLAG_UPDATE_CURRENT);
		// The PendingIntent above uses request code 0 with FLAG_UPDATE_CURRENT. A later
		// notification whose intent targets the same activity reuses that PendingIntent and
		// replaces its extras with the newer ones.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context);
		Log.v(TAG,"IApplication执行");
		mBuilder.setContentTitle("飞毛跑腿通知")//设置通知栏标题
				.setContentText(contentText) //设置通知栏显示内容
				.setSubText(subText) //设置通知栏显示内容下面的小标题
				.setTicker("飞毛跑腿通知通知信息~") //通知首次出现在通知栏，带上升动画效果的
				.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
				.setSmallIcon(R.drawable.ic_launcher)//设置通知小ICON
				.setLargeIcon(LargeBitmap)
				.setDefaults(Notification.DEFAULT_VIBRATE
						|Notification.DEFAULT_LIGHTS)
						.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/2131034112"))
						.setAutoCancel(true)//设置这个标志当用户点击面后自动删除
						.setContentIntent(pit);
		notify1=mBuilder.build();
		// Posting under NOTIFYID_1 replaces whatever notification this class showed before.
		mNManager.notify(NOTIFYID_1, notify1);
		Log.v("123456789963.99999","执行了");
	}

	
	/**
	 * The last plain order notified by doX; only doX's doTz assigns it, and this class never
	 * resets it to null.
	 */
	public GetOrderDetail.Order orderLS=null;
	/**
	 * The last batch order handed to doXBatch's doTz; while it is set, batchnew ids are stored
	 * instead of fetched.
	 */
	public BatchOrder batchOrder=null;
	/**
	 * Fetches order/detail for the id and notifies only when the top-level state is "0", the
	 * parsed state is "0" and the order's own state is "2". Any other response, a parse error or a
	 * failed request posts nothing and leaves orderLS as it was, so the next ordernew push fetches
	 * again.
	 */
	private void doX(String id) {
		 HashMap<String, String> propertys = new HashMap<String, String>();
		 propertys.put("id", id);
		 Log.v(TAG, "id+==========================>"+id);
		 // The application is the context of the request and of the notification intent, so a push
		 // that arrives before any activity has resumed is still notified.
		 HttpAsyncUtils.get(false, this.context, "order/detail", propertys, new HttpAsyncUtils.OnHttpListener(){
			//成功
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				String jsonb=responseInfo.result.toString();
				try {
					JSONObject jsonObject = new JSONObject(jsonb);
					if (jsonObject != null) {
						if (jsonObject.getString("state").equals("0")) {
							Gson gson = new Gson();
							GetOrderDetail detail=gson.fromJson(jsonb, GetOrderDetail.class);
							if (detail.getState().equals("0")) {
								GetOrderDetail.Order order=detail.getOrder();
								if (order != null) {
									if (order.getState().equals("2")) {
										doTz(order);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					L.e(TAG,e.getLocalizedMessage(),e);
				}
				
			}
			//开始
			@Override
			public void onStart() {
				
			}
			//正在下载
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			//失败
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			// Runs inside the HTTP callback; getResources() and getPackageName() resolve on the
			// enclosing application.
			private void doTz(GetOrderDetail.Order order){
				if (order != null) {
					try {
						NotificationManager mNManager = (NotificationManager) IApplication.this.getSystemService(Context.NOTIFICATION_SERVICE);
						Bitmap LargeBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
						//点击Notification后页面的跳转
			 			Intent it = new Intent(context,MainActivity.class);
			 			// The whole order is put into the MainActivity intent as the extra
			 			// "order".
			 			it.putExtra("order", order);
						PendingIntent pit = PendingIntent.getActivity(context, 0, it,PendingIntent.FLAG_UPDATE_CURRENT);
						String remark =order.getRemark();
						String type=order.getType();
						// Type codes 1, 2 and 3 become display labels; any other value is shown
						// unchanged.
						if (type.equals("1")) {
							type="帮我送";
						} else if (type.equals("2")) {
							type="帮我买";
						} else if (type.equals("3")) {
							type="帮我取";
						}
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
						// The profile is reloaded for each notification; profession "0" shows the
						// fees and "1" shows only the type label. For example, type "1" with
						// shipping 8 and tip 2 under profession "0" shows the first label followed
						// by fees 8 and 2.
						postmanInfo =FmPtUtils.getUserInfo(context);
						Log.e(TAG, postmanInfo == null ? "----------->null" : "NotNull");
						if (postmanInfo.getProfession().equals("0")) {
							mBuilder.setContentTitle("飞毛新单通知")//设置通知栏标题
							.setContentText(type+":跑腿费"+order.getShipping()+"元，小费"+order.getTip()+"元") //设置通知栏显示内容
							.setSubText((remark == null || remark.equals("") ? "" : "备注："+remark)) //设置通知栏显示内容下面的小标题
							.setTicker("飞毛跑腿收到新单通知信息~") //通知首次出现在通知栏，带上升动画效果的
							.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
							.setSmallIcon(R.drawable.ic_launcher)//设置通知小ICON
							.setLargeIcon(LargeBitmap)
							.setDefaults(Notification.DEFAULT_VIBRATE
									|Notification.DEFAULT_LIGHTS)
									.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131034113"))
									.setAutoCancel(true)//设置这个标志当用户点击面后自动删除
									.setContentIntent(pit);
						}else if (postmanInfo.getProfession().equals("1")) {
							mBuilder.setContentTitle("飞毛新单通知")//设置通知栏标题
							.setContentText(type) //设置通知栏显示内容
							.setSubText((remark == null || remark.equals("") ? "" : "备注："+remark)) //设置通知栏显示内容下面的小标题
							.setTicker("飞毛跑腿收到新单通知信息~") //通知首次出现在通知栏，带上升动画效果的
							.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
							.setSmallIcon(R.drawable.ic_launcher)//设置通知小ICON
							.setLargeIcon(LargeBitmap)
							.setDefaults(Notification.DEFAULT_VIBRATE
									|Notification.DEFAULT_LIGHTS)
									.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131034113"))
									.setAutoCancel(true)//设置这个标志当用户点击面后自动删除
									.setContentIntent(pit);
						}
						// Uses the same fixed id as doNotification, so this replaces any status
						// notification currently shown.
						notify1=mBuilder.build();
						mNManager.notify(NOTIFYID_1, notify1);
						// Setting orderLS once notified is what makes later ordernew and businessnew
						// pushes be stored instead of notified.
						orderLS = order;
					} catch (Exception e) {
						L.e(TAG,e.getLocalizedMessage(),e);
					}
				}
			}
		});
	}
	
	/**
	 * The order is parsed from the "order" sub-object rather than the whole response.
	 */
	private void doXBatch(String id) {
 		// Same flow as doX, but against order/batch/detail; it notifies only when the top-level
 		// state is "0" and the batch order's own state is "2".
 		HashMap<String, String> propertys = new HashMap<String, String>();
		propertys.put("id", id);
		HttpAsyncUtils.get(false, this, "order/batch/detail", propertys, new HttpAsyncUtils.OnHttpListener(){
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				String jsonb=responseInfo.result.toString();
				try {
					JSONObject jsonObject = new JSONObject(jsonb);
					if (jsonObject != null) {
						if (jsonObject.getString("state").equals("0")) {
							JSONObject order = jsonObject.getJSONObject("order");
							Gson gson=new Gson();
							BatchOrder detail=gson.fromJson(order.toString(), BatchOrder.class);
							if (detail != null) {
								if (detail.getState().equals("2")) {
									doTz(detail);
								}
							}
						}
					}
				} catch (Exception e) {
					L.e(TAG,e.getLocalizedMessage(),e);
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
			
			private void doTz(BatchOrder order){
				if (order != null) {
					try {
						// Assigned before anything that can throw, so batchnew gating takes effect
						// even if building or posting the notification fails.
						batchOrder=order;
						NotificationManager mNManager = (NotificationManager) IApplication.this.getSystemService(Context.NOTIFICATION_SERVICE);
						Bitmap LargeBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
						//点击Notification后页面的跳转
			 			Intent it = new Intent(context,MainActivity.class);
			 			it.putExtra("order", order);
						PendingIntent pit = PendingIntent.getActivity(context, 0, it,PendingIntent.FLAG_UPDATE_CURRENT);
						String remark =order.getRemark();
						String type=order.getBatch();
						// Batch codes 1 and 2 become labels and other values show unchanged,
						// followed by the total mileage. For example, code "2" with mileage 12
						// gives the second label and 12 km.
						if (type.equals("1")) {
							type="批量单";
						} else if (type.equals("2")) {
							type="顺风单";
						}
						Log.v(TAG, "Iapplication执行了");
						Log.v(TAG, "remark="+(remark == null ? "1" : "2"));
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
						mBuilder.setContentTitle("飞毛新单通知")//设置通知栏标题
						.setContentText(type+":总里程:"+order.getBatchMileage()+"公里") //设置通知栏显示内容
						.setSubText((remark == null || remark.equals("") ? "" : "备注："+remark)) //设置通知栏显示内容下面的小标题
						.setTicker("飞毛跑腿收到新单通知信息~") //通知首次出现在通知栏，带上升动画效果的
						.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
						.setSmallIcon(R.drawable.ic_launcher)//设置通知小ICON
						.setLargeIcon(LargeBitmap)
						.setDefaults(Notification.DEFAULT_VIBRATE
								|Notification.DEFAULT_LIGHTS)
								.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131034113"))
								.setAutoCancel(true)//设置这个标志当用户点击面后自动删除
								.setContentIntent(pit);
						notify1=mBuilder.build();
						mNManager.notify(NOTIFYID_1, notify1);
						
					} catch (Exception e) {
						L.e(TAG,e.getLocalizedMessage(),e);
					}	
				}
			}
		});
	}
	
	/**
	 * The last business order notified by doXFw.
	 */
	public BusinessOrder orderBLS = null;
	/**
	 * Fetches business/detail and parses the "business" sub-object. Unlike the string states
	 * elsewhere, this state is an int and must equal 2 before a notification is posted.
	 */
	private void doXFw(String id) {
		 HashMap<String, String> propertys = new HashMap<String, String>();
		 propertys.put("id", id);
		 HttpAsyncUtils.get(false, this.context, "business/detail", propertys, new HttpAsyncUtils.OnHttpListener(){

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				String jsonb=responseInfo.result.toString();
				try {
					JSONObject jsonObject = new JSONObject(jsonb);
					if (jsonObject != null) {
						if (jsonObject.getString("state").equals("0")) {
							JSONObject jbusiness = jsonObject.getJSONObject("business");
							Gson gson = new Gson();
							BusinessOrder detail = gson.fromJson(jbusiness.toString(), BusinessOrder.class);
							if (detail != null) {
								if (detail.getState() == 2) {
									doTz(detail);
								}
							}
						}
					}
				} catch (Exception e) {
					L.e(TAG,e.getLocalizedMessage(),e);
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
			private void doTz(BusinessOrder detail){
				if (detail != null) {
					try {
						// Stored before the notification is built, and this stored object is what
						// goes into the intent as "orderB".
						orderBLS=detail;
						NotificationManager mNManager = (NotificationManager) IApplication.this.getSystemService(Context.NOTIFICATION_SERVICE);
						Bitmap LargeBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
						//点击Notification后页面的跳转
			 			Intent it = new Intent(context, MainActivity.class);
			 			it.putExtra("orderB", orderBLS);
						PendingIntent pit = PendingIntent.getActivity(context, 0, it,PendingIntent.FLAG_UPDATE_CURRENT);
						String remark =detail.getRemark();
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
						// The text joins the parent and child category names with the fee from
						// getLucre().
						mBuilder.setContentTitle("飞毛服务新单通知")//设置通知栏标题
						.setContentText(detail.getpCategoryName()+detail.getCategoryName()+";费用"+detail.getLucre()+"元") //设置通知栏显示内容
						.setSubText((remark == null || remark.equals("") ? "" : "备注："+remark)) //设置通知栏显示内容下面的小标题
						.setTicker("飞毛跑腿收到新单通知信息~") //通知首次出现在通知栏，带上升动画效果的
						.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示
						.setSmallIcon(R.drawable.ic_launcher)//设置通知小ICON
						.setLargeIcon(LargeBitmap)
						.setDefaults(Notification.DEFAULT_VIBRATE
								|Notification.DEFAULT_LIGHTS)
								.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131034113"))
								.setAutoCancel(true)//设置这个标志当用户点击面后自动删除
								.setContentIntent(pit);
						notify1=mBuilder.build();
						mNManager.notify(NOTIFYID_1, notify1);
						
					} catch (Exception e) {
						L.e(TAG,e.getLocalizedMessage(),e);
					}	
				}
			}
		});
	}
	

	/**
	 * Thread priority NORM_PRIORITY - 2 works out to 5 - 2 = 3, below normal priority.
	 */
	public static void initImageLoader(Context context) {  
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);  
		config.threadPriority(Thread.NORM_PRIORITY - 2);  
		// Keeps only one decoded size per image URI in the memory cache.
		config.denyCacheImageMultipleSizesInMemory();  
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// Caps the disk cache at 50 * 1024 * 1024 = 52,428,800 bytes, with file names hashed by
		// MD5.
		config.diskCacheSize(50 * 1024 * 1024); 
		// LIFO loads the most recently requested image first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);  
		config.writeDebugLogs();
		ImageLoader.getInstance().init(config.build());  
	}   
	
}
