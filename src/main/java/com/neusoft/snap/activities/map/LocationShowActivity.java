/*
 * Shows one place, passed in through intent extras, on a map with the device's own position and
 * navigation hand-off. initData reads latitude, longitude, name and address, fills the two text
 * views, adds a destination marker and animates to it. The locate button asks for location
 * permission; each fix then adds an own-position marker, and the first fix clears the map and
 * re-adds the destination. The navigation button opens an action sheet with Baidu Maps, Amap and
 * cancel entries. Each map entry checks that the app's package is installed before launching it
 * with the destination coordinates.
 */
package com.neusoft.snap.activities.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.permissions.core.request.PermissionConstants;
import com.permissions.core.request.PermissionRequest;
import com.neusoft.libuicustom.ActionSheetDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.utils.LocationUtils;
import com.neusoft.snap.utils.MapNavigationUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.LocationVO;

import java.util.ArrayList;
import java.util.List;

public class LocationShowActivity extends NmafFragmentActivity{
    private MapView mapView;
    private BaiduMap baiduMap;
    LocationClient locationClient;
    private SnapTitleBar titleBar;
    private ImageButton locateButton;
    private LocationVO currentLocation;
    ImageButton navigationButton;
    private Marker centerMarker = null;
    BDLocation lastLocation = null;
    private TextView nameText,addressText;
    /**
     * Destination coordinates from the intent. They default to 0.0 when the extra is absent.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_show);
        initView();
        initListener();
        initData();
    }

    public void initView(){
        mapView = (MapView) findViewById(R.id.location_map_view);
        locateButton = (ImageButton) findViewById(R.id.location_image_button_current);
        navigationButton = (ImageButton) findViewById(R.id.location_show_iv_navigation);
        addressText = (TextView) this.findViewById(R.id.location_address);
        nameText = (TextView) this.findViewById(R.id.location_name);
        titleBar = (SnapTitleBar) this.findViewById(R.id.title_bar);
        initMap();
    }

    public void initListener(){
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locate runs only after permission is granted. If it is denied,
                // showPermissionDeniedDlg gets the location description with false.
                PermissionRequest.with(getActivity())
                                 .permission(PermissionConstants.LOCATION)
                                 .callback(new PermissionRequest.PermissionCallback() {
                                     @Override
                                     public void onGranted(int requestCode) {
                                         locate();
                                     }

                                     @Override
                                     public void onDenied(int requestCode) {
                                         showPermissionDeniedDlg(getString(R.string.permission_location_des),
                                                 false);
                                     }
                                 });
            }
        });
        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigateClick();
            }
        });
    }

    private void showNavigationDialog() {
        List<ActionSheetDialog.ActionSheetItem> itemList = new ArrayList<>();
        itemList.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.map_baidu), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MapNavigationUtils.isAppInstalled("com.baidu.BaiduMap")) {
                    // Baidu receives the stored coordinates unchanged.
                    MapNavigationUtils.openBaiduNavi(getActivity(), "test", null, latitude, longitude, "1", "2");
                } else {
                    ToastUtils.showToastOnUiThread(getActivity(), "您还没有安装百度地图");
                }
            }
        }));
        itemList.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.map_gaode), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MapNavigationUtils.isAppInstalled("com.autonavi.minimap")) {
                    // Amap receives coordinates converted by transformCoordinate. Element 0 goes
                    // in the latitude position and element 1 in the longitude position.
                    double[] floats=MapNavigationUtils.transformCoordinate(latitude,longitude);
                    MapNavigationUtils.openAmapNavi(getActivity(), "test", null, floats[0], floats[1], "0", "2");
                } else {
                    ToastUtils.showToastOnUiThread(getActivity(), "您还没有安装高德地图");
                }
            }
        }));
        // The cancel entry has no click listener.
        itemList.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.cancel_button), null));

        if (itemList.size() > 0) {
            ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
            for (ActionSheetDialog.ActionSheetItem item : itemList) {
                dialog.addItem(item);
            }
            // The items are added first, then init, then show.
            dialog.init();
            dialog.show();
        }
    }

    public void onNavigateClick() {
        showNavigationDialog();
    }

    public void locate() {
        LocationUtils.locate(getActivity(), 2000, new LocationUtils.LocationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(LocationVO locationVo) {
                currentLocation = locationVo;
                // After the first fix, each new fix replaces only the previous own-position
                // marker. The first fix clears the map, so the destination is put back.
                if(centerMarker!=null){
                    centerMarker.remove();
                }else {
                    baiduMap.clear();
                    // Puts the destination back with the same icon and zIndex 4 that
                    // showDestinationMarker uses, so it sits above the own-position marker added
                    // at zIndex 0.
                    LocationUtils.addMarker(latitude, longitude, R.drawable.icon_locating, baiduMap, 4, true);
                }
                centerMarker = LocationUtils.addMarker(locationVo.getLatitude(), locationVo.getLongitude(), R.drawable.icon_gcoding,
                        baiduMap, 0, true);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void initMap() {
        LocationUtils.setupMap(mapView, false, true);
        mapView.setLongClickable(true);
        baiduMap = mapView.getMap();
        // This zoom lasts only until showDestinationMarker animates to zoom 17 during initData.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
    }

    public void initData(){
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        // Placeholder until the first location fix replaces it.
        currentLocation = new LocationVO();
        address = getIntent().getStringExtra("address");
        name = getIntent().getStringExtra("name");
        nameText.setText(name);
        addressText.setText(address);
        // The marker is added without clearing the map; only the first location fix clears the map
        // and redraws it.
        showDestinationMarker(latitude,longitude);
    }

    /**
     * The parameters shadow the fields of the same name; this method uses only the values passed
     * in.
     */
    public void showDestinationMarker(double latitude , double longitude){
        MarkerOptions options;
        LatLng  latLng = new LatLng(latitude, longitude);
        options = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_locating))
                .zIndex(4).draggable(true);
        baiduMap.addOverlay(options);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 17);
        baiduMap.animateMapStatus(u);
    }

    @Override
    protected void onPause(){
        mapView.onPause();
        if(locationClient!=null){
            locationClient.stop();
        }
        super.onPause();
        // Resetting this means position tracking starts fresh after the next resume.
        lastLocation =null;
    }
    @Override
    protected void onResume(){
        mapView.onResume();
        if(locationClient!=null){
            locationClient.start();
        }
        // Re-enabled on every resume, before super.onResume.
        baiduMap.setMyLocationEnabled(true);
        super.onResume();
    }
    @Override
    protected void onDestroy(){
        if(locationClient!=null){
            locationClient.stop();
        }
        mapView.onDestroy();
        super.onDestroy();
    }

}
