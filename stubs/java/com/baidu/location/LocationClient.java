// Stand-in for the Baidu location and map SDK (a device), written for this app.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The device here has one position, read from the system properties runner.lat, runner.lng,
 * runner.citycode and runner.city. It is reported once on the main thread after start().
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * There is only one fix per start here, whatever the option's scanSpan; the Baidu SDK keeps
     * reporting every scanSpan ms when it is 1000 or more.
     */
    public void start() {
        if (!started) {
            started = true;
            report();
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void report() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation loc = currentFix();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(loc);
                }
            }
        });
    }

    private BDLocation currentFix() {
        BDLocation loc = new BDLocation();
        loc.setLatitude(Double.parseDouble(System.getProperty("runner.lat", "34.7466")));
        loc.setLongitude(Double.parseDouble(System.getProperty("runner.lng", "113.6254")));
        loc.setCityCode(System.getProperty("runner.citycode", "268"));
        loc.setCity(System.getProperty("runner.city", "郑州市"));
        loc.setAddrStr(option.isNeedAddress ? loc.getCity() : null);
        loc.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        loc.setRadius(10f);
        loc.setLocType(BDLocation.TypeGpsLocation);
        return loc;
    }
}
