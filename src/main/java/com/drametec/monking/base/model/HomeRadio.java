/*
 * One read-only marquee line; content is null if the response lacks it.
 */
package com.drametec.monking.base.model;

/**
 * A line of the home marquee (GET common/radio).
 */
public class HomeRadio {

    private String content;

    public String getContent() {
        return content;
    }
}
