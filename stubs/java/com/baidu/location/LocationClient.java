// Stand-in for the Baidu location SDK (a device service; plain stand-in): takes fixes from the
// device's own location service (the last known GPS or network position, the newer one) and
// hands them to the listeners on the main thread: once on start() and requestLocation(), then
// every scan span while started. With address type "all" the device geocoder adds the address.
// Without a fix the listeners get a failed one (coordinates Double.MIN_VALUE).
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            locate();
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * The stub offers no way to remove a listener, which the SDK does.
     */
    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for one fix now; only while started. */
    public int requestLocation() {
        // Returns only 0 or 1. The SDK also reports other codes, such as having no listener or
        // requesting too often, and this stub never checks those.
        if (!started) {
            return 1;
        }
        locate();
        return 0;
    }

    private void locate() {
        final Location fix = lastKnownFix();
        final boolean withAddress = fix != null && "all".equals(option.addrType);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Coordinates are passed on as the device reports them, with no conversion into
                // the coordinate types the SDK can deliver, such as bd09ll.
                final BDLocation location = fix == null
                        ? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null)
                        : new BDLocation(fix.getLatitude(), fix.getLongitude(), withAddress ? address(fix) : null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission for, or no such, provider.
            }
        }
        return best;
    }

    private Address address(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
