/*
 * Read-only banner entry. No setter or constructor sets the name, picture URL or link, so they are
 * filled by reflection when the response is parsed.
 */
package com.drametec.monking.base.model;

/**
 * A home banner (GET activity/activity_list).
 */
public class Adver {

    private String name;
    private String pic_url;
    private String link_url;

    public String getName() {
        return name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getLink_url() {
        return link_url;
    }
}
