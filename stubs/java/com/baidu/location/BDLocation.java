// Stand-in for the Baidu location SDK (a device service; plain stand-in): one position fix. A
// failed fix has Double.MIN_VALUE for both coordinates.
package com.baidu.location;

import android.location.Address;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final Address address;

    /**
     * This constructor is package-private and the object has no setters, unlike the SDK's public
     * BDLocation. There is no getLocType either, so a failed fix shows only through its
     * coordinates.
     */
    BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address of the fix, or null when none was asked for or found. */
    public String getAddrStr() {
        if (address == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i));
        }
        return sb.toString();
    }

    public String getProvince() {
        return address != null ? address.getAdminArea() : null;
    }

    public String getCity() {
        return address != null ? address.getLocality() : null;
    }

    public String getDistrict() {
        return address != null ? address.getSubLocality() : null;
    }

    public String getStreet() {
        return address != null ? address.getThoroughfare() : null;
    }

    public String getStreetNumber() {
        return address != null ? address.getSubThoroughfare() : null;
    }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + ", " + longitude + ", " + getAddrStr() + "}";
    }
}
