/*
 * Serializable video descriptor: a path that is a device file when local is true and a server URL
 * otherwise, plus a thumbnail and a duration. All fields use plain setters, and a 5-second
 * duration is stored as 5,000,000.
 */
package com.drametec.monking.base.model;

import java.io.Serializable;

/**
 * A video to preview or play: a local recording or a server URL.
 */
public class VideoInfo implements Serializable {

    private String path;
    private String thumbnail;
    private boolean local;
    /** microseconds */
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
