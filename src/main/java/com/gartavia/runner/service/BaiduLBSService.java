/*
 * Runs as a started service that keeps Baidu location updates coming and reports each new valid
 * fix to the server. onStartCommand builds a LocationClient with this service as its listener.
 * onReceiveLocation filters each fix and calls doUpLocation, which posts the coordinates only
 * while user info is stored. The last accepted fix stays in the static mLocation, so other code
 * can read it without binding, and onDestroy stops the client.
 */
package com.gartavia.runner.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.utils.FmPtUtils;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;

import org.json.JSONObject;

/**
 * 定位服务
 */
public class BaiduLBSService extends Service implements BDLocationListener {
    private static final String TAG = "yILBSSerService";
    /**
     * 定位管理
     */
    private static LocationClient locationManager;
    /**
     * 定位上一次地点
     */
    public static BDLocation mLocation = null;

    /**
     * 获取上一次定位地点
     */
    public static BDLocation getmLoation() {
        // null until the first valid fix has arrived.
        return mLocation;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported. The service only runs when started.
        return null;
    }

    /**
     * Set to the service itself in onStartCommand and used by doUpLocation for the post; it is
     * null until the first start command.
     */
    private Context context;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        L.d(TAG, ">>> onStartCommand  flags = " + flags);
        try {
            // Kept in a static field so that onDestroy can unregister and stop the same client.
            locationManager = new LocationClient(this);
            // Asks for updates every 3 * 1000 = 3000 ms, in bd09ll with the address.
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll");
            option.setScanSpan(3 * 1000);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            locationManager.setLocOption(option);
            // Registered before start(), so the first fix already has a receiver.
            locationManager.registerLocationListener(this);
            locationManager.start();
        } catch (Exception e) {
            L.e(TAG, e.getLocalizedMessage(), e);
        }
        return START_STICKY;// START_STICKY  表示service进程在被杀掉后，将由android系统重新创建，
        // 但不保留最初传入的Intent对象
    }

    /**
     * 百度地图地点变化监听
     */
    @Override
    public void onReceiveLocation(BDLocation location) {

        try {
            if (location != null) {
                // These are boxed Doubles: the comparison with 0 below unboxes them, and they are
                // passed boxed to doUpLocation.
                Double geoLat = location.getLatitude();
                Double geoLng = location.getLongitude();
                // A zero latitude or longitude counts as an invalid fix. Such a fix is neither
                // uploaded nor cached, but it is still logged below.
                if (geoLat != 0 && geoLng != 0) {// 保证定位有效性
                    String cityCode = location.getCityCode();
                    if (mLocation != null) {
                        // Only a fix with a new timestamp is uploaded, so a repeated delivery of
                        // the same fix is skipped.
                        if (!location.getTime().equals(mLocation.getTime())) {
                            doUpLocation(geoLng, geoLat, cityCode);
                        }
                    } else {//若上次定位为null 则直接上传
                        doUpLocation(geoLng, geoLat, cityCode);
                    }
                    // This is updated after the comparison above, so the check always uses the
                    // previous fix. It also runs when no user is logged in, so a fix that was not
                    // uploaded is never resent.
                    mLocation = location;
                }
                // The summary is built for every non-null fix, valid or not, and goes only to the
                // debug log.
                StringBuffer sb = new StringBuffer();
                sb.append("定位信息:(").append(geoLng).append(",").append(geoLat).append(")").append("\n");
                sb.append("精    度    :").append(location.getRadius()).append("米").append("\n");
                sb.append(" Address  :").append(location.getAddrStr()).append("\n");
                // getLocType is logged as the raw SDK code, without translation.
                sb.append("定位方式:").append(location.getLocType()).append("\n");
                sb.append("定位时间:").append(location.getTime());

                String str = sb.toString();
                L.d(TAG, "onLocationChanged = str" + str);
                L.d(TAG, "onLocationChanged = getCityCode==" + location.getCityCode());


            }
        } catch (Exception e) {
            // An exception from the SDK getters or from the upload path is logged here, and the
            // next fix is handled normally.
            L.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * 上传定位数据
     */
    private void doUpLocation(Double geoLng, Double geoLat, String cityCode) {
        try {
            // The upload only happens while user info exists.
            PostmanInfo  loginUserInfo = FmPtUtils.getUserInfo(this);
            if (null != loginUserInfo) {
                // Longitude and latitude go into the body as JSON numbers, not strings, next to
                // the fixed mapType "1".
                JSONObject jo = new JSONObject();
                jo.put("longitude", geoLng);
                jo.put("latitude", geoLat);
                // With org.json, putting a null value removes the key, so a fix without a city
                // code is posted without "cityCode".
                jo.put("cityCode", cityCode);
                jo.put("mapType", "1");
                // The post has no callback, so the result and any failure are ignored.
                HttpAsyncUtils.post(false, context, "postman/position", jo.toString(), null);

            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }



    @Override
    public void onDestroy() {
        try {
            if (locationManager != null) {
                // 移除位置更新监听  --- 因为服务关闭 所以同样的关闭定位监听
                locationManager.unRegisterLocationListener(this);
                locationManager.stop();
            }
            // Cleared so a new start makes a new client. mLocation keeps the last fix.
            locationManager = null;
        } catch (Exception e) {
            L.e(TAG, e.getLocalizedMessage(), e);
        }
        // Outside the try, so the superclass teardown runs even if releasing the client threw.
        super.onDestroy();
    }

}
