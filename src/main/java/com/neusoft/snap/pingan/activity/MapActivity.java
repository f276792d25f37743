/*
 * Shows a destination passed in the launching Intent as a marker on a Baidu map, tracks the
 * device's own position with a Baidu LocationClient, and hands navigation off to one of three
 * external map apps. initView wires the screen in order: initLocation creates the client before it
 * is started, and showDestination places the destination marker and centres the map before its
 * bubble is opened. Location callbacks write each fix into the shared coordinates map, which the
 * locate button and the qqmap route branch read; until a first fix arrives their latitude checks
 * fail and they show a toast instead. The nav text toggles a panel of app buttons, and each app
 * branch hides it again. Lifecycle callbacks forward to the MapView and stop or restart location
 * updates.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.utils.MapNavigationUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.net.URISyntaxException;
import java.util.HashMap;

public class MapActivity extends NmafFragmentActivity implements OnClickListener {

    private MapView mapView;
    private String address;
    /**
     * Read from the "weidu" and "jingdu" extras, with fixed fallbacks when absent; used for the
     * destination marker and in each external map URI.
     */
    private Double destLatitude;//目的地;
    private Double destLongitude;//目的地;

    /**
     * Shared state: the location listener writes it, while the locate button and the qqmap branch
     * read it.
     */
    private HashMap<String, Double> coordinates;//定位得到的坐标;
    /**
     * Created in initLocation, started in initView and onRestart, stopped in onStop and onDestroy;
     * set to null only in onDestroy.
     */
    private LocationClient locationClient = null;//定位;
    /**
     * Replaced each time the locate button is pressed, so own-position markers never stack.
     */
    private Marker selfMarker = null;
    /**
     * Set by showDestination; the marker click listener compares against it by reference, so only
     * this marker opens the bubble.
     */
    private Marker addressMarker;
    private HashMap<String, Marker> markers;

    private TextView navText;
    private LinearLayout navLayout;

    /**
     * Overwritten with a fresh InfoWindow on each showMarkerInfo call.
     */
    private InfoWindow infoWindow;//气泡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_map);
        markers = new HashMap<String, Marker>();
        // initView looks up every view by id, so it needs the layout set above.
        initView();

    }

    /**
     * Order matters: coordinates must exist before initLocation registers a listener that writes
     * into it, and initLocation must run before locationClient.start() because it creates the
     * client.
     */
    private void initView() {
        //左侧返回按钮
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        TextView topTxt = (TextView) findViewById(R.id.pingan_head_tittle);
        topTxt.setText("地图");
        mapView = (MapView) findViewById(R.id.pingan_activity_map_bmapView);
        coordinates = new HashMap<String, Double>();
        // Seed values that keep every "< 100" latitude check false until the first real fix; valid
        // latitudes never exceed 90, so any real fix passes.
        coordinates.put("weidu", 100.0);
        coordinates.put("jingdu", 200.0);
        initLocation();
        locationClient.start();

        //展示目的地;
        Intent intent = getIntent();
        // address has no fallback; a missing extra leaves it null, and string concatenation in the
        // app URIs then writes "null".
        destLatitude = intent.getDoubleExtra("weidu", 22.546354);
        destLongitude = intent.getDoubleExtra("jingdu", 114.103403);
        address = intent.getStringExtra("address");
        // Must run before the bubble check below, since it sets addressMarker.
        showDestination(destLatitude, destLongitude);

        navLayout = (LinearLayout) findViewById(R.id.pingan_activity_map_show);
        navText = (TextView) findViewById(R.id.pingan_activity_map_nav);
        navText.setOnClickListener(this);

        findViewById(R.id.pingan_activity_map_baidu).setOnClickListener(this);
        findViewById(R.id.pingan_activity_map_gold).setOnClickListener(this);
        findViewById(R.id.pingan_activity_map_tengxun).setOnClickListener(this);

        // Any touch on the map closes the open navigation panel and resets the nav label.
        mapView.getMap().setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent arg0) {
                if (navLayout.getVisibility() == View.VISIBLE) {
                    hideNavPanel();
                }

            }
        });
        // Only the destination marker reacts; the own-position marker added by the locate button
        // is ignored here.
        mapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker == addressMarker) {
                    showMarkerInfo(marker);
                    Log.e("百度地图", "点击覆盖物事件");
                }
                return false;
            }
        });

        // showDestination has already set addressMarker, so the destination's bubble is open as
        // soon as the screen appears.
        if (addressMarker != null) {
            showMarkerInfo(addressMarker);
        }


    }

    /**
     * Builds a bubble from pingan_item_map showing the marker title and shows it near the marker;
     * tapping the text hides it again.
     */
    private void showMarkerInfo(Marker marker) {
        //定义Maker坐标点
        double x = marker.getPosition().latitude;//点的纬度
        double y = marker.getPosition().longitude;//点的经度
        View markerView = LayoutInflater.from(MapActivity.this).inflate(R.layout.pingan_item_map, null);
        TextView mapTxt = (TextView) markerView.findViewById(R.id.pingan_map_txt);
        //定义Ponit坐标点
        LatLng point = new LatLng(x + 0.0004, y + 0.00005);
        mapTxt.setText(marker.getTitle());
        final InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            public void onInfoWindowClick() {
                mapView.getMap().hideInfoWindow();
            }
        };
        // The bubble is anchored slightly north-east of the marker (latitude +0.0004, longitude
        // +0.00005; a marker at 30.0, 120.0 gives 30.0004, 120.00005) with a y offset of -100.
        infoWindow = new InfoWindow(markerView, point, -100);
        mapView.getMap().showInfoWindow(infoWindow);
        mapTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mapView.getMap().hideInfoWindow();
            }
        });
    }


    /**
     * Shared exit path for the panel: INVISIBLE keeps its layout space, and the label is restored
     * after the toggle case replaced it with a cancel hint.
     */
    private void hideNavPanel() {
        navLayout.setVisibility(View.INVISIBLE);
        navText.setText("导航");
    }


    /**
     * Each app branch builds an Intent from a URI with Intent.getIntent, launches it only if
     * MapNavigationUtils reports the package installed, and hides the panel whatever the outcome.
     */
    @Override
    public void onClick(View v) {
        //百度地图
        switch (v.getId()) {
            case R.id.pingan_activity_map_baidu:
                //到达目的地
                Intent baiduIntent = null;
                try {
                    baiduIntent = Intent.getIntent("intent://map/marker?location=" + destLatitude + "," + destLongitude + "&title=" + address + "&content=示例公司专业团队&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    // The install check runs after parsing, so a malformed URI reaches the catch
                    // and the generic error toast even when the app is missing.
                    boolean result = isAppInstalled("com.baidu.BaiduMap");
                    if (result) {
                        startActivity(baiduIntent);
                        hideNavPanel();
                    } else {
                        ToastUtils.showToastOnUiThread(this, "对不起,您没有安装百度地图客户端");
                        hideNavPanel();
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    showExternalMapError();
                }
                break;
            // Opens the app with package com.autonavi.minimap through the androidamap viewMap URI;
            // only the destination is sent, not the current position.
            case R.id.pingan_activity_map_gold:
                try {
                    Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=" + "我的位置" + "&poiname=" + address + "&lat=" + destLatitude + "&lon=" + destLongitude + "&dev=0");
                    boolean result = isAppInstalled("com.autonavi.minimap");
                    if (result) {
                        startActivity(intent);
                        hideNavPanel();
                    } else {
                        ToastUtils.showToastOnUiThread(this, "对不起,您没有安装高德地图客户端");
                        hideNavPanel();
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    showExternalMapError();
                }
                break;
            // Plans a driving route in the app with package com.tencent.map, which needs the own
            // position as the from-coordinate, so a real fix is required first.
            case R.id.pingan_activity_map_tengxun:
                try {
                    Log.e("获取的定位数据", "纬度:" + coordinates.get("weidu") + " 经度:" + coordinates.get("jingdu"));
                    // Fails while the seed latitude 100.0 is still stored, that is before any fix
                    // has arrived; the user then gets the positioning failure toast.
                    if (coordinates.get("weidu") < 100) {
                        Intent tencentIntent = Intent.getIntent("qqmap://map/routeplan?type=drive&from=我的位置" + "&fromcoord=" + coordinates.get("weidu") + "," + coordinates.get("jingdu") + "&to=" + address + "&tocoord=" + destLatitude + "," + destLongitude + " ");
                        boolean result = isAppInstalled("com.tencent.map");
                        if (result) {
                            startActivity(tencentIntent);
                            hideNavPanel();
                        } else {
                            ToastUtils.showToastOnUiThread(this, "对不起,您没有安装腾讯地图客户端");
                            hideNavPanel();
                        }
                    } else {
                        ToastUtils.showToastOnUiThread(this, "对不起,腾讯地图客户端没有定位成功");
                        hideNavPanel();
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    showExternalMapError();
                }
                break;
            // Toggles the app panel; while it is shown the label doubles as the cancel hint.
            case R.id.pingan_activity_map_nav:
                if (navLayout.getVisibility() == View.VISIBLE) {
                    hideNavPanel();
                } else {
                    navLayout.setVisibility(View.VISIBLE);
                    navText.setText("再次点击取消导航");
                }
                break;
        }
    }

    /**
     * 初始化定位相关信息;
     */
    private void initLocation() {
        // Builds and configures the client but does not start it; initView starts it right after
        // this returns.
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll gives latitude and longitude in the coordinate system the Baidu map draws in, so
        // fixes can be placed on it directly.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setPriority(2); //设置定位优先级
        option.setProdName("LocationDemo");
        // Requests a fix every 10000 ms, so coordinates keeps refreshing while the client runs.
        option.setScanSpan(10000);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null callback leaves the previous position in place.
                if (location == null) {
                    return;
                }

                // Each fix overwrites both keys, so readers see the latest position.
                coordinates.put("weidu", location.getLatitude());
                coordinates.put("jingdu", location.getLongitude());
                Log.e("定位获取的经纬度", "纬度:" + coordinates.get("weidu") + " 经度:" + coordinates.get("jingdu"));
            }

        });

        //定位按钮点击事件
        findViewById(R.id.pingan_activity_map_loc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.e("点击定位", "纬度:" + coordinates.get("weidu") + " 经度:" + coordinates.get("jingdu"));
                // Same readiness test as the qqmap branch: with no fix yet the user is asked to
                // wait instead of the map centring on the seed values.
                if (coordinates.get("weidu") < 100) {
                    // Removing the previous marker keeps at most one own-position marker on the
                    // map.
                    if (selfMarker != null) {
                        Log.e("点击定位", "删除上一个自己定位的覆盖物");
                        selfMarker.remove();
                    }
                    LatLng currentPoint = new LatLng(coordinates.get("weidu"), coordinates.get("jingdu"));
                    BitmapDescriptor currentBitmap = BitmapDescriptorFactory.fromResource(R.drawable.pingan_map_add);
                    //构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions currentOption = new MarkerOptions().position(currentPoint).icon(currentBitmap);
                    //在地图上添加Marker，并显示
                    selfMarker = (Marker) (mapView.getMap().addOverlay(currentOption));
                    // Centres on the own position at zoom 14, the same zoom showDestination uses.
                    MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(currentPoint).zoom(14).build());
                    mapView.getMap().setMapStatus(msu);
                } else {
                    ToastUtils.showToastOnUiThread(MapActivity.this, "请稍后，正在获取定位");
                }
            }
        });
    }


    /**
     * 展示目的地
     *
     * @param latitude
     * @param longitude
     */
    private void showDestination(double latitude, double longitude) {
        // Adds the destination marker, titles it with the address so the bubble can show it, and
        // centres the map on it.
        BaiduMap map = mapView.getMap();
        LatLng point = new LatLng(latitude, longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pingan_map_add);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        // addOverlay returns an Overlay; the cast to Marker holds because MarkerOptions were
        // passed.
        addressMarker = (Marker) (map.addOverlay(option));
        addressMarker.setTitle(address);

        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(14).build());
        map.setMapStatus(msu);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view and stops updates; nulling the client makes onRestart skip
        // restarting it.
        mapView.onDestroy();
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops fixes while the screen is not visible; the client is kept so onRestart can start
        // it again.
        if (null != locationClient && locationClient.isStarted()) {
            locationClient.stop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (locationClient != null) {
            locationClient.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView must receive the activity's resume and pause to drive its own rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /*判断是否安装了指定包名的应用*/
    private boolean isAppInstalled(String packageName) {
        // The result decides whether each app branch launches its Intent or shows a not-installed
        // toast.
        return MapNavigationUtils.isAppInstalled(packageName);
    }

    /**
     * Used when a map URI fails to parse; like the other outcomes it closes the panel.
     */
    private void showExternalMapError() {
        ToastUtils.showToastOnUiThread(this, "启动外部地图异常");
        hideNavPanel();
    }

    /**
     * 地图单击相关事件;
     */
    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            Log.e("地图单击事件回调函数", latLng.toString());
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            Log.e("百度地图单击事件回调函数", mapPoi.toString());
            return false;
        }
    };


}
