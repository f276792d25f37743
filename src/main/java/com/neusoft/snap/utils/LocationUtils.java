/*
 * Wraps the Baidu location SDK for one-shot position fixes, and the Baidu map for reverse
 * geocoding, markers and camera moves. locate and startLocation both go through requestLocation,
 * which starts a fresh LocationClient, takes the first result and stops the client. They differ
 * only in whether an invalid fix is filtered out before the callback. Results become LocationVO
 * objects whose text fields are never null.
 */
package com.neusoft.snap.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.neusoft.snap.vo.LocationVO;

import java.util.List;

/**
 * 百度定位与地图的常用操作
 */
public class LocationUtils {

    /**
     * 定位和移动地图时使用的缩放级别
     */
    private static final float DEFAULT_ZOOM = 17f;

    /**
     * 定位结果回调。locate依次回调onStart、onSuccess、onFinish；
     * startLocation定位成功回调onLocationSuccess，失败回调onLocationFailed。
     */
    public interface LocationCallback {

        /**
         * Every method has an empty or forwarding default, so callers override only what they
         * need. Because onSuccess forwards to onLocationSuccess, an implementer of only
         * onLocationSuccess is served by both locate and startLocation, and receives unchecked
         * fixes from locate.
         */
        default void onStart() {
        }

        default void onSuccess(LocationVO location) {
            onLocationSuccess(location);
        }

        default void onFinish() {
        }

        default void onLocationSuccess(LocationVO location) {
        }

        default void onLocationFailed() {
        }

        default void onLocationCanceled() {
        }
    }

    /**
     * 周边检索结果回调
     */
    public interface LocationSearchCallback {

        void onSuccess(LocationVO location, List<PoiInfo> pois);

        void onFailure();
    }

    /**
     * 定位一次。定位失败时百度返回的经纬度为Double.MIN_VALUE，原样交给onSuccess，由调用方判断。
     *
     * @param scanSpan 定位请求的间隔（毫秒）
     */
    public static void locate(Context context, int scanSpan, final LocationCallback callback) {
        // onStart fires synchronously, before the SDK starts. onSuccess and onFinish come later,
        // from the SDK's listener.
        callback.onStart();
        requestLocation(context, scanSpan, new BDLocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                // No validity check happens here. A failed fix, or a null location turned into
                // Double.MIN_VALUE coordinates by toLocationVO, still reaches onSuccess.
                callback.onSuccess(toLocationVO(location));
                callback.onFinish();
            }
        });
    }

    /**
     * 定位一次，拿不到有效位置时回调onLocationFailed
     */
    public static void startLocation(Context context, int scanSpan, final LocationCallback callback) {
        requestLocation(context, scanSpan, new BDLocationCallback() {
            @Override
            public void onLocation(BDLocation location) {
                if (!isValid(location)) {
                    callback.onLocationFailed();
                } else {
                    callback.onLocationSuccess(toLocationVO(location));
                }
            }
        });
    }

    /**
     * 按经纬度反查地址和周边的兴趣点
     */
    public static void searchPois(final double latitude, final double longitude, final LocationSearchCallback callback) {
        // A new GeoCoder is made per call. Only the reverse lookup is requested, so the
        // forward-geocode callback is left empty.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null result or missing address detail reports failure. Otherwise the
                // coordinates passed in, not those in the result, go into the LocationVO.
                if (result == null || result.getAddressDetail() == null) {
                    callback.onFailure();
                    return;
                }
                ReverseGeoCodeResult.AddressComponent address = result.getAddressDetail();
                LocationVO location = new LocationVO();
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setProvince(nonNull(address.province));
                location.setCity(nonNull(address.city));
                location.setDistrict(nonNull(address.district));
                location.setStreet(nonNull(address.street));
                location.setStreetNum(nonNull(address.streetNumber));
                callback.onSuccess(location, result.getPoiList());
            }
        });
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
    }

    /**
     * 在地图上加标记
     */
    public static Marker addMarker(double latitude, double longitude, int iconRes, BaiduMap map, int zIndex, boolean draggable) {
        MarkerOptions options = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromResource(iconRes))
                .zIndex(zIndex)
                .draggable(draggable);
        // addOverlay returns an Overlay. With MarkerOptions that overlay is a Marker, which the
        // cast relies on.
        return (Marker) map.addOverlay(options);
    }

    public static void moveMapTo(double latitude, double longitude, BaiduMap map) {
        // Animates to the point rather than jumping, and always to zoom level 17 whatever the
        // current zoom.
        map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), DEFAULT_ZOOM));
    }

    /**
     * 设置地图控件：是否显示缩放按钮、是否显示比例尺
     */
    public static void setupMap(MapView mapView, boolean showZoomControls, boolean showScaleControl) {
        mapView.showZoomControls(showZoomControls);
        mapView.showScaleControl(showScaleControl);
    }

    private interface BDLocationCallback {
        void onLocation(BDLocation location);
    }

    /**
     * 启动定位，收到第一个结果后停止
     */
    private static void requestLocation(Context context, int scanSpan, final BDLocationCallback callback) {
        // Using the application context keeps the client from holding on to the calling Activity.
        final LocationClient client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll requests Baidu's own latitude/longitude system, which the Baidu map and GeoCoder
        // also use. Address type "all" has the SDK fill in the province, city and street fields
        // read by toLocationVO.
        option.setCoorType("bd09ll");
        option.setAddrType("all");
        // With periodic scanning the SDK may send more fixes. The delivered flag ensures only the
        // first reaches the callback, even if another arrives after stop.
        option.setScanSpan(scanSpan);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            private boolean delivered;

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (delivered) {
                    return;
                }
                delivered = true;
                // Stops the client before calling back, and the client is never reused, since each
                // request builds a new one.
                client.stop();
                callback.onLocation(location);
            }
        });
        client.start();
    }

    private static boolean isValid(BDLocation location) {
        // A fix counts only when both coordinates differ from Double.MIN_VALUE, the same marker
        // toLocationVO writes for a null location.
        return location != null && location.getLatitude() != Double.MIN_VALUE
                && location.getLongitude() != Double.MIN_VALUE;
    }

    private static LocationVO toLocationVO(BDLocation location) {
        LocationVO vo = new LocationVO();
        if (location == null) {
            vo.setLatitude(Double.MIN_VALUE);
            vo.setLongitude(Double.MIN_VALUE);
            return vo;
        }
        vo.setLatitude(location.getLatitude());
        vo.setLongitude(location.getLongitude());
        vo.setProvince(nonNull(location.getProvince()));
        vo.setCity(nonNull(location.getCity()));
        vo.setDistrict(nonNull(location.getDistrict()));
        vo.setStreet(nonNull(location.getStreet()));
        vo.setStreetNum(nonNull(location.getStreetNumber()));
        return vo;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
