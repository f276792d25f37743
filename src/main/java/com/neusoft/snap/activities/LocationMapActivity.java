/*
 * Shows a Baidu map in one of two modes, chosen in onCreate from the launching intent. If a
 * latitude is passed, it marks that point and hides the confirm button. If not, it tracks the
 * device with a LocationClient and lets the user send the current fix back as the result. In
 * tracking mode, startLocating builds the client, onResume starts it, and each fix reaches
 * LocationChangeListener, which redraws the marker and stores the fix in the static lastLocation.
 * returnSelectedLocation copies that fix into the result. The map view's pause, resume and destroy
 * calls follow the activity's lifecycle.
 */
package com.neusoft.snap.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;

public class LocationMapActivity extends NmafFragmentActivity {
    /**
     * Receives fixes from the location client, which reports every 30 seconds once started. It
     * redraws the map only when the position has changed.
     */
    public class LocationChangeListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // A null fix has nothing to draw, so the map and lastLocation stay as they are.
            if (location == null) {
                return;
            }
            Log.d("map", "On location change received:" + location);
            Log.d("map", "addr:" + location.getAddrStr());

            // The first fix shows the confirm button and ends the loading indicator started in
            // startLocating.
            titleBar.showRightLayout();
            hideLoading();

            // Coordinates are compared exactly. A fix identical to lastLocation, such as a
            // repeated 30-second report while standing still, skips the redraw.
            if (lastLocation == null
                    || (lastLocation.getLatitude() != location.getLatitude()
                    || lastLocation.getLongitude() != location.getLongitude())) {
                lastLocation = location;
                // Clearing the map first keeps at most one marker on it.
                baiduMap.clear();
                LatLng point = new LatLng(lastLocation.getLatitude(),
                        lastLocation.getLongitude());
                point = convertCoordinate(point);
                MarkerOptions markerOption = new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).zIndex(4)
                        .draggable(true);
                baiduMap.addOverlay(markerOption);

                // Zoom 17 is closer than the starting level of 15 set in onCreate.
                MapStatusUpdate p = MapStatusUpdateFactory.newLatLngZoom(point, 17);
                baiduMap.animateMapStatus(p);
            } else {
                Log.d("map", "same location, skip refresh");
            }
        }

    }

    LocationClient locationClient;

    public LocationChangeListener locationListener = new LocationChangeListener();

    private BaiduMap baiduMap;

    private MyLocationConfiguration.LocationMode locationMode;

    static MapView mapView;

    /**
     * Used by BaiduSDKReceiver as the context for its toast.
     */
    public static LocationMapActivity instance = null;

    /**
     * Holds the fix shared by the listener and returnSelectedLocation. It is null until the first
     * fix arrives and is reset in onPause.
     */
    static BDLocation lastLocation;

    private BaiduSDKReceiver sdkReceiver;

    SnapTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_map);
        instance = this;

        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndFinish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelectedLocation();
            }
        });

        mapView = (MapView) findViewById(R.id.location_map_view);

        Intent intent = getIntent();
        // A missing latitude extra reads as 0, which selects tracking mode below. A passed
        // latitude of exactly 0 does the same.
        double latitude = intent.getDoubleExtra("latitude", 0);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;

        baiduMap = mapView.getMap();

        MapStatusUpdate mapzoom = MapStatusUpdateFactory.zoomTo(15);
        baiduMap.setMapStatus(mapzoom);

        enableMapLongClick();

        // Tracking mode shows the confirm button and follows the device. Otherwise the passed
        // point is only displayed.
        if (latitude == 0) {
            titleBar.showRightLayout();

            baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    locationMode, true, null));

            startLocating();
        } else {
            titleBar.hideRightLayout();

            double longitude = intent.getDoubleExtra("longitude", 0);
            String address = intent.getStringExtra("address");
            LatLng position = new LatLng(latitude, longitude);
            // Centres the map on the raw point first; showLocationMarker then animates to it at
            // zoom 17.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder()
                            .target(position)
                            .build()));
            showLocationMarker(latitude, longitude, address);
        }

        // Listens for the two action strings that BaiduSDKReceiver.onReceive compares against.
        IntentFilter filter = new IntentFilter();
        filter.addAction("permission check error");
        filter.addAction("network error");
        sdkReceiver = new BaiduSDKReceiver();
        registerReceiver(sdkReceiver, filter);
    }

    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void showLocationMarker(double latitude, double longitude,
                                    String address) {
        titleBar.hideRightLayout();

        LatLng point = new LatLng(latitude, longitude);
        point = convertCoordinate(point);
        MarkerOptions markerOption = new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).zIndex(4)
                .draggable(true);
        baiduMap.addOverlay(markerOption);

        MapStatusUpdate p = MapStatusUpdateFactory.newLatLngZoom(point, 17);
        baiduMap.animateMapStatus(p);
    }

    /**
     * Only builds and configures the client; the client starts when onResume, which follows
     * onCreate, calls start().
     */
    private void startLocating() {
        showLoading();

        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Requests a fix every 30000 ms (30 seconds).
        option.setScanSpan(30000);
        // Asks for full address details so that getAddrStr has a value to return in
        // returnSelectedLocation.
        option.setAddrType("all");
        locationClient.setLocOption(option);
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        if (locationClient != null) {
            locationClient.stop();
        }

        super.onPause();
        // Clearing the fix means a resumed screen redraws on its next fix and cannot return the
        // location from before the pause.
        lastLocation = null;
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        if (locationClient != null) {
            locationClient.start();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stop();
        }
        mapView.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(sdkReceiver);
        super.onDestroy();
    }

    public class BaiduSDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            String st2 = getResources().getString(R.string.network_error);
            if (s.equals("permission check error")) {
                Log.e("snap_im", "SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR");
            } else if (s.equals("network error")) {
                Toast.makeText(instance, st2, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void enableMapLongClick() {
        mapView.setLongClickable(true);
    }

    public void returnSelectedLocation() {
        // Before any fix arrives, the confirm tap does nothing and the screen stays open.
        if (lastLocation == null) {
            return;
        }
        // Reuses the launching intent, so its other extras go back along with the result.
        Intent intent = getIntent();
        intent.putExtra("latitude", lastLocation.getLatitude());
        intent.putExtra("longitude", lastLocation.getLongitude());
        intent.putExtra("address", lastLocation.getAddrStr());

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // Coordinates are used without conversion.
    private LatLng convertCoordinate(LatLng sourceLatLng) {
        return sourceLatLng;
    }
}
