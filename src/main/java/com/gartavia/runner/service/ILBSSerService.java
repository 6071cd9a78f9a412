package com.gartavia.runner.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.gartavia.runner.jsonbean.PostmanInfo;
import com.gartavia.runner.utils.FmPtUtils;
import com.x.async.utils.HttpAsyncUtils;
import com.x.utils.L;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 定位服务
 */
public class ILBSSerService extends Service implements AMapLocationListener {
    private static final String TAG = "yILBSSerService";
    /**
     * 定位管理
     */
    private static LocationManagerProxy locationManager;
    /**
     * 定位上一次地点
     */
    public static AMapLocation mLocation = null;

    /**
     * 获取上一次定位地点
     */
    public static AMapLocation getLastLocation() {
        // The cached fix comes first. The manager's last known "lbs" location is only used before
        // any valid fix has arrived while the service is running.
        AMapLocation loc = mLocation;
        if (loc == null && locationManager != null) {
            loc = locationManager.getLastKnownLocation("lbs");
        }

        return loc;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported. The service only runs when started.
        return null;
    }

    private Context context;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        L.d(TAG, ">>> onStartCommand  flags = " + flags);
        try {
            locationManager = LocationManagerProxy.getInstance(this);
            // Asks for updates every 3 * 1000 = 3000 ms, with 5 as the minimum distance.
            locationManager.requestLocationData("lbs", 3 * 1000, 5, this);
            locationManager.setGpsEnable(true);
        } catch (Exception e) {
            L.e(TAG, e.getLocalizedMessage(), e);
        }
        return START_STICKY;// START_STICKY  表示service进程在被杀掉后，将由android系统重新创建，
        // 但不保留最初传入的Intent对象
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * 更改位置
     */
    @Override
    public void onLocationChanged(Location location) {


    }

    /**
     * 高德地图地点变化监听
     */
    public void onLocationChanged(AMapLocation location) {

        try {
            if (location != null) {
                Double geoLat = location.getLatitude();
                Double geoLng = location.getLongitude();
                // A zero latitude or longitude counts as an invalid fix. Such a fix is neither
                // uploaded nor cached, but it is still logged below.
                if (geoLat != 0 && geoLng != 0) {// 保证定位有效性
                    String cityCode = location.getCityCode();
                    if (mLocation != null) {
                        // Only a fix with a new timestamp is uploaded, so a repeated delivery of
                        // the same fix is skipped.
                        if (mLocation.getTime() != location.getTime()) {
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
                StringBuffer sb = new StringBuffer();
                sb.append("定位信息:(").append(geoLng).append(",").append(geoLat).append(")").append("\n");
                sb.append("精    度    :").append(location.getAccuracy()).append("米").append("\n");
                sb.append(" Address  :").append(location.getAddress()).append("\n");
                sb.append("定位方式:").append(location.getProvider()).append("\n");
                sb.append("定位时间:").append(convertToTime(location.getTime()));

                String str = sb.toString();
                L.d(TAG, "onLocationChanged = str" + str);
                L.d(TAG, "onLocationChanged = getCityCode==" + location.getCityCode());


            }
        } catch (Exception e) {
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
                JSONObject jo = new JSONObject();
                jo.put("longitude", geoLng);
                jo.put("latitude", geoLat);
                jo.put("cityCode", cityCode);
                jo.put("mapType", "1");
                // The post has no callback, so the result and any failure are ignored.
                HttpAsyncUtils.post(false, context, "postman/position", jo.toString(), null);

            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }



    /**
     * 格式化时间
     */
    public static String convertToTime(long time) {

        // Uses the device's default time zone. For example, time 0 formats as "1970-01-01
        // 00:00:00" in UTC.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = new Date(time);

        return df.format(date);

    }

    @Override
    public void onDestroy() {
        try {
            if (locationManager != null) {
                // 移除位置更新监听  --- 因为服务关闭 所以同样的关闭定位监听
                locationManager.removeUpdates(this);
                locationManager.destroy();
            }
            // Cleared so getLastLocation stops querying a destroyed manager. mLocation keeps the
            // last fix.
            locationManager = null;
        } catch (Exception e) {
            L.e(TAG, e.getLocalizedMessage(), e);
        }
        super.onDestroy();
    }

}
