/*
 * Read-only version record. vercode is the integer to compare and vername is the display string;
 * missing fields stay null or 0.
 */
package com.drametec.monking.base.model;

/**
 * The latest app version (GET common/version).
 */
public class Update {

    private int vercode;
    private String vername;
    /** release notes */
    private String log;
    /** APK URL */
    private String app_url;

    public int getVercode() {
        return vercode;
    }

    public String getVername() {
        return vername;
    }

    public String getLog() {
        return log;
    }

    public String getApp_url() {
        return app_url;
    }
}
