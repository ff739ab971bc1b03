/*
 * Stand-in for the old Baidu location SDK (com.baidu.location, v2.9), which no registry serves:
 * only the members this app calls, written from its callers. Baidu's positioning service is not
 * rebuilt: the client reports the device's last GPS fix, or else a server failure.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Locates the device once started, and reports to its listeners on the main thread. */
public class LocationClient {
    /** The result code when Baidu's service gives no position: it cannot be reached here. */
    static final int TypeServerError = 167;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable report = new Runnable() {
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Reports soon, then again every scan span until stopped. */
    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /** With GPS opened and enabled, the last GPS fix; else a server failure. */
    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix != null) {
                return new BDLocation(BDLocation.TypeGpsLocation, fix.getLatitude(), fix.getLongitude());
            }
        }
        return new BDLocation(TypeServerError, 0, 0);
    }
}
