// Stand-in for the Baidu map SDK's search service (plain stand-in): the address of a point and
// the places there.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class ReverseGeoCodeResult {

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private final AddressComponent addressDetail;
    private final List<PoiInfo> poiList;

    ReverseGeoCodeResult(AddressComponent addressDetail, List<PoiInfo> poiList) {
        this.addressDetail = addressDetail;
        this.poiList = poiList;
    }

    /** The address parts of the point, or null when the search failed or found nothing. */
    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** The places found, or null when the search failed. */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
