// Stand-in for the Baidu location SDK, which no registry serves: hands on to android.location.LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the GPS and network providers and reports the newest fix to the listeners on the main
 * thread: once right after start, then every scan span while started.
 */
public class LocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private Location latest;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            keep(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation result = toBDLocation(latest);
            for (BDLocationListener l : listeners) {
                l.onReceiveLocation(result);
            }
            if (started && option.scanSpan >= 1000) {
                main.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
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

    public boolean isStarted() {
        return started;
    }

    /** May be called from any thread. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                // Positions come only from the platform GPS and network providers through
                // LocationManager, whereas the Baidu SDK runs its own location service.
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                for (String p : PROVIDERS) {
                    try {
                        if (lm != null && lm.isProviderEnabled(p)) {
                            keep(lm.getLastKnownLocation(p));
                            lm.requestLocationUpdates(p, Math.max(option.scanSpan, 1000), 0, updates, Looper.getMainLooper());
                        }
                    } catch (SecurityException | IllegalArgumentException e) {
                        // no permission or no such provider: this provider gives no fixes
                    }
                }
                tick.run();
            }
        });
    }

    public void stop() {
        started = false;
        main.removeCallbacks(tick);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(updates);
        }
    }

    private void keep(Location location) {
        if (location != null && (latest == null || location.getTime() >= latest.getTime())) {
            latest = location;
        }
    }

    private BDLocation toBDLocation(Location loc) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(loc != null ? loc.getTime() : System.currentTimeMillis()));
        if (loc == null) {
            return new BDLocation(time, BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE);
        }
        int type = LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        // Latitude and longitude are passed on as the platform gives them (WGS84), whereas the
        // Baidu SDK returns coordinates in the type set with setCoorType, such as GCJ02 or BD09.
        BDLocation result = new BDLocation(time, type, loc.getLatitude(), loc.getLongitude());
        // The address comes from the platform Geocoder and stays null when it finds nothing or
        // fails, whereas the Baidu SDK resolves it with its own service.
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    result.province = a.getAdminArea();
                    result.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                    result.district = a.getSubLocality();
                }
            } catch (Exception e) {
                // no geocoding backend or no network: the address stays unknown
            }
        }
        return result;
    }
}
