// Stand-in for the Baidu map SDK's search service (plain stand-in): looks up the places at a
// point with the device's geocoder (needs SDKInitializer.initialize) and answers the listener on
// the main thread; a failed lookup answers a result without address or place list.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

    private static final int MAX_RESULTS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(option.location);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }, "GeoCoder").start();
        return true;
    }

    /**
     * Unlike the SDK's result, which reports a failed search through its error field, this stub
     * has no error field, so a caller can only spot a failure by getPoiList() returning null. A
     * lookup that works but finds no address gives an empty list and a null address detail.
     */
    private static ReverseGeoCodeResult lookUp(LatLng point) {
        Context context = SDKInitializer.getContext();
        if (context == null || !Geocoder.isPresent()) {
            return new ReverseGeoCodeResult(null, null);
        }
        List<Address> addresses;
        try {
            addresses = new Geocoder(context, Locale.CHINA).getFromLocation(point.latitude, point.longitude, MAX_RESULTS);
        } catch (IOException e) {
            return new ReverseGeoCodeResult(null, null);
        }
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        ReverseGeoCodeResult.AddressComponent detail = null;
        if (addresses != null) {
            for (Address a : addresses) {
                if (detail == null) {
                    detail = new ReverseGeoCodeResult.AddressComponent();
                    detail.province = a.getAdminArea();
                    detail.city = a.getLocality();
                    detail.district = a.getSubLocality();
                    detail.street = a.getThoroughfare();
                    detail.streetNumber = a.getSubThoroughfare();
                }
                PoiInfo poi = new PoiInfo();
                poi.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                poi.name = a.getFeatureName() != null ? a.getFeatureName() : poi.address;
                poi.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : point;
                pois.add(poi);
            }
        }
        return new ReverseGeoCodeResult(detail, pois);
    }
}
