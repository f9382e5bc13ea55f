/*
 * Read-only income entry, except for show_month, which the client sets when grouping entries under
 * month headers. created is in seconds, so multiply it by 1000 before building a Java Date.
 */
package com.drametec.monking.base.model;

/**
 * A points income entry (GET order/point_list).
 */
public class PointDetails {

    /** epoch seconds */
    private long created;
    private String description;
    private String img_url;
    /** shown as sent, e.g. "10" or "10.5" */
    private String total_point;
    /** set on the client for the first entry of a month */
    private boolean show_month;

    public long getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getTotal_point() {
        return total_point;
    }

    public boolean isShow_month() {
        return show_month;
    }

    /**
     * show_month defaults to false, so an entry shows no header unless a caller marks it.
     */
    public void setShow_month(boolean show_month) {
        this.show_month = show_month;
    }
}
