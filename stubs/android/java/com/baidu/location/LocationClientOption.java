// Stand-in for the Baidu location SDK, which no registry serves: the client's settings.
package com.baidu.location;

/** Settings for a {@link LocationClient}. */
public class LocationClientOption {

    /** Only high accuracy is used: GPS and network providers together. */
    public enum LocationMode { Hight_Accuracy }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** setCoorType. Fixes are reported as the platform gives them (WGS84); no conversion is done. */
    public void a(String coorType) {
        this.coorType = coorType;
    }

    /** setScanSpan in ms: periodic fixes when at least 1000, a single fix otherwise. */
    public void a(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** setIsNeedAddress: fill province/city/district (through the platform Geocoder). */
    public void a(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
