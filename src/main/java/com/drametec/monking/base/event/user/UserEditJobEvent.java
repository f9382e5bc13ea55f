/*
 * Event payload carrying one job string. @Keep stops code shrinking from stripping or renaming the
 * class and its members.
 */
package com.drametec.monking.base.event.user;

import android.support.annotation.Keep;

/** The job picked in EditJobActivity. */
@Keep
public class UserEditJobEvent {
    private String job;

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
}
