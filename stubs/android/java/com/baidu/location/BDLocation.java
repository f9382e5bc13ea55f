// Stand-in for the Baidu location SDK, which no registry serves: one fix, built from an android.location.Location.
package com.baidu.location;

/** One location result. Loc types: 61 GPS fix, 161 network fix, 62 no fix. */
public class BDLocation {

    static final int TypeGpsLocation = 61;
    static final int TypeNetWorkLocation = 161;
    static final int TypeCriteriaException = 62;

    final String time;
    final int locType;
    final double latitude;
    final double longitude;
    String province;
    String city;
    String district;

    BDLocation(String time, int locType, double latitude, double longitude) {
        this.time = time;
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    /** Null when unknown. */
    public String getProvince() {
        return province;
    }

    /** Null when unknown. */
    public String getCity() {
        return city;
    }

    /** Null when unknown. */
    public String getDistrict() {
        return district;
    }
}
