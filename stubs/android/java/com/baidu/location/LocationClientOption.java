// Stand-in for the Baidu location SDK, which no registry serves: the client's settings.
package com.baidu.location;

/** Settings for a {@link LocationClient}. */
public class LocationClientOption {

    /** Only high accuracy is used: GPS and network providers together. */
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;
    boolean needAddress;

    /** High accuracy is the only mode, so this changes nothing. */
    public void setLocationMode(LocationMode mode) {
    }

    /** Fixes are reported as the platform gives them (WGS84); no conversion is done. */
    public void setCoorType(String coorType) {
    }

    /** In ms: periodic fixes when at least 1000, a single fix otherwise. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** Fill province/city/district (through the platform Geocoder). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
