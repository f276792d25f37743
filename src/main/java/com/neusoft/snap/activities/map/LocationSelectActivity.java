/*
 * Lets the user pick a place on a map and hands it back to the activity that started it. On start
 * it locates the device and drops a marker. Each time a map move finishes, it searches for points
 * of interest around the new centre and lists them, with the centre's own address as row 0.
 * Tapping a row moves the map there and records that place as the choice. The latitude, longitude,
 * address and name fields hold the current choice; a location fix, a successful search and a row
 * tap all overwrite them, and the right title-bar button returns them to the caller.
 */
package com.neusoft.snap.activities.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.adapters.PoiAdapter;
import com.neusoft.snap.utils.LocationUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.vo.LocationVO;

import java.util.ArrayList;
import java.util.List;

public class LocationSelectActivity extends NmafFragmentActivity {
    private MapView mapView;
    private BaiduMap baiduMap;
    LocationClient locationClient;
    private SnapTitleBar titleBar;
    private ProgressBar mProgressBar;
    private ImageButton locateButton;
    private LocationVO currentLocation;
    private PoiAdapter poiAdapter;

    private Marker centerMarker = null;
    private List<PoiInfo> poiList = null;
    private ListView nearbyListView;
    /**
     * True means the next finished map move starts a POI search. A row tap sets it to false so
     * that the move the tap causes is skipped once, and the map listener then sets it back to
     * true.
     */
    private boolean ignoreMapChange = true;
    /**
     * Starting coordinates of the choice. The first location fix or the first successful search
     * replaces them.
     */
    private double latitude = 41 ;
    private double longitude = 123;
    private String address = "";
    private String name = "";
    /**
     * The receiver compares each fix with this one to skip duplicates. onPause resets it, so the
     * first fix after resuming always redraws the map.
     */
    BDLocation lastLocation = null;

    public LocationReceiver locationReceiver = new LocationReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_select);
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onPause(){
        mapView.onPause();
        if(locationClient!=null){
            locationClient.stop();
        }
        super.onPause();
        // Clearing this makes the receiver redraw on the next fix, even if the position has not
        // changed while paused.
        lastLocation =null;
    }
    @Override
    protected void onResume(){
        mapView.onResume();
        if(locationClient!=null){
            locationClient.start();
        }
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

    public void initView(){
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        // The confirm button stays hidden until a POI search succeeds, so there is a choice to
        // confirm.
        titleBar.hideRightLayout();
        mapView = (MapView) findViewById(R.id.location_map_view);
        nearbyListView = (ListView) findViewById(R.id.location_list_view_around);
        locateButton = (ImageButton) findViewById(R.id.location_image_button_current);
        mProgressBar = (ProgressBar) findViewById(R.id.location_progress);
        initMap();
    }

    public void initListener(){
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // moveMapTo changes the map centre. If that fires onMapStatusChangeFinish, the
                // listener uses up this flag instead of searching, which would replace the list
                // the user just picked from.
                ignoreMapChange = false;
                latitude = poiList.get(position).location.latitude;
                longitude = poiList.get(position).location.longitude;
                address = poiList.get(position).address;
                name = poiList.get(position).name;
                LocationUtils.moveMapTo(poiList.get(position).location.latitude,poiList.get(position).location.longitude, baiduMap);
                nearbyListView.setSelection(position);
                // The index counts the centre-address entry at row 0 that searchAround inserts, so
                // list rows and poiList indexes match.
                poiAdapter.updatePois(poiList, position);
            }
        });
    }

    /**
     * Reuses the launching intent. The caller reads the extras "latitude", "longitude", "address"
     * and "name".
     */
    public void returnResult(){
        Intent intent = getIntent();
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        intent.putExtra("name", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void initData(){
        locate();
    }

    public void locate() {
        // Hidden while relocating; it reappears only when a later search succeeds.
        titleBar.hideRightLayout();
        LocationUtils.locate(getActivity(), 2000, new LocationUtils.LocationCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(LocationVO locationVo) {
                latitude = locationVo.getLatitude();
                longitude = locationVo.getLongitude();
                // Address parts are joined with no separator, and the address field is left
                // unchanged here. A later search sets name and address to the same joined string.
                name = locationVo.getProvince() + locationVo.getCity() + locationVo.getDistrict() + locationVo.getStreet() + locationVo.getStreetNum();
                currentLocation = locationVo;
                // The first fix clears the whole map. Later fixes remove only the previous
                // position marker.
                if(centerMarker!=null){
                    centerMarker.remove();
                }else {
                    baiduMap.clear();
                }
                centerMarker = LocationUtils.addMarker(locationVo.getLatitude(), locationVo.getLongitude(), R.drawable.icon_gcoding,
                        baiduMap, 0, true);

                // A coordinate equal to Double.MIN_VALUE is treated as a failed fix. The marker is
                // already placed at this point, and dismissing the permission dialog closes the
                // activity.
                if(latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE){
                    PermissionUtils.showLocationPermissionDialog(LocationSelectActivity.this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onDismiss() {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void initMap() {
        // 地图初始化
        LocationUtils.setupMap(mapView, false, true);
        mapView.setLongClickable(true);
        baiduMap = mapView.getMap();
        // Initial zoom 17, the same level the receiver uses when it recentres.
        baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
    }

    BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
        /**
         * 手势操作地图，设置地图状态结束的回调
         * @param status 地图当前状态
         */
        @Override
        public void onMapStatusChangeFinish(MapStatus status) {
            // 地图操作的中心点
            if(ignoreMapChange) {
                // The centre of the finished move becomes the search point.
                LatLng cenpt = new LatLng(status.target.latitude,
                        status.target.longitude);
                searchAround(cenpt, true);
            }else{
                // Resetting here skips only the single move caused by a list tap; later gestures
                // search again.
                ignoreMapChange = true;
            }
        }

        /**
         * 手势操作地图，地图状态改变开始时的回调
         * @param status 地图当前状态
         */
        @Override
        public void onMapStatusChangeStart(MapStatus status) {
        }

        /**
         * 地图状态改变时的回调
         * @param status 地图当前状态
         */
        @Override
        public void onMapStatusChange(MapStatus status) {
        }
    };

    /**
     * Empties the visible list at once and shows the progress bar, then searches asynchronously.
     * On success the choice becomes the reverse-geocoded centre, the confirm button appears, and
     * the list is rebuilt with row 0 selected. On failure only a toast is shown.
     */
    public void searchAround(LatLng latLng, boolean searchAround) {
        titleBar.hideRightLayout();
        mProgressBar.setVisibility(View.VISIBLE);
        // poiList stays null until the first successful search, so there is nothing to clear
        // before then.
        if(poiList!=null){
            poiList.clear();
            showPoiList(poiList, 0);
        }
        LocationUtils.searchPois(latLng.latitude, latLng.longitude, new LocationUtils.LocationSearchCallback() {
            @Override
            public void onSuccess(LocationVO location, List<PoiInfo> poiData) {
                titleBar.showRightLayout();
                mProgressBar.setVisibility(View.INVISIBLE);
                // Keeps a clone rather than the object handed to the callback.
                currentLocation = (LocationVO) location.clone();
                latitude = currentLocation.getLatitude();
                longitude = currentLocation.getLongitude();
                name = address = currentLocation.getProvince() + currentLocation.getCity() + currentLocation.getDistrict() + currentLocation.getStreet() + currentLocation.getStreetNum();
                if(poiList==null){
                    poiList = new ArrayList<>();
                }
                poiList.clear();
                // If the search returns null results, the user sees a toast, but the list still
                // gets the centre entry below.
                if(poiData!=null){
                    poiList.addAll(poiData);
                }else{
                    Toast.makeText(getActivity(), "该周围没有热点建筑", Toast.LENGTH_SHORT).show();
                }
                // Synthetic entry for the map centre, built from the same joined address string.
                // For example, 5 search results give 6 rows, and row 0 is the centre itself.
                PoiInfo temp = new PoiInfo();
                temp.name = temp.address = currentLocation.getProvince() + currentLocation.getCity() + currentLocation.getDistrict() +
                        currentLocation.getStreet() + currentLocation.getStreetNum();
                temp.location = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
                poiList.add(0, temp);
                showPoiList(poiList, 0);
            }

            @Override
            public void onFailure() {
                Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first call creates the adapter on the given list and attaches it. Later calls pass the
     * list and the selected index to updatePois.
     */
    private void showPoiList(List<PoiInfo> poiInfoList, int select) {
        nearbyListView.setVisibility(View.VISIBLE);
        if (poiAdapter == null) {
            poiAdapter = new PoiAdapter(getActivity(), poiInfoList);
            nearbyListView.setAdapter(poiAdapter);
            nearbyListView.setSelection(0);
        } else {
            poiAdapter.updatePois(poiInfoList, select);
        }
    }

    /**
     * Returns its input unchanged. The receiver passes every fix through it before drawing.
     */
    private LatLng convertCoord(LatLng latlng){
        return latlng;
    }

    /**
     * Location listener that redraws a single marker and recentres the map whenever the reported
     * position changes. Null fixes, and fixes with the same latitude and longitude as the last
     * one, are ignored.
     */
    public class LocationReceiver implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation location) {
            if(location==null)
                return;
            Log.d("map", "On location change received:" + location);
            Log.d("map", "addr:" + location.getAddrStr());

            // Runs before the duplicate check, so the loading indicator is hidden even when a fix
            // is skipped.
            hideLoading();

            if(lastLocation != null
                    && lastLocation.getLatitude() == location.getLatitude()
                    && lastLocation.getLongitude() == location.getLongitude()){
                Log.d("map", "same location, skip refresh");
                return;
            }

            lastLocation = location;

            // Removes every overlay, including any marker that locate added.
            baiduMap.clear();

            LatLng latLng = null;
            MarkerOptions options;

            //定位图层
            latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            latLng = convertCoord(latLng);
            options = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_gcoding))
                    .zIndex(4).draggable(true);
            baiduMap.addOverlay(options);


            // Animates to the fix at zoom 17.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 17);
            baiduMap.animateMapStatus(u);
        }
    }
}
