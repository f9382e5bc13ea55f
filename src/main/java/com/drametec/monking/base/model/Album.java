/*
 * Serializable album entry. The id, photo URL and main-photo flag come from the server, while two
 * client-only booleans turn an entry into the video tile or the add tile of the album list.
 */
package com.drametec.monking.base.model;

import java.io.Serializable;

/**
 * A photo or video of a user's album (GET user/albums).
 */
public class Album implements Serializable {

    /**
     * The id has no setter, so it comes only from the parsed response.
     */
    private int id;
    private String photo_url;
    /** Constant.IS_MAIN_YES marks the main photo */
    private int is_main;
    /** set on the client for the video tile */
    private boolean is_video;
    /** set on the client for the "add" tile */
    private boolean is_add;

    public int getId() {
        return id;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public void setPhoto_url(String photo_url) {
        this.photo_url = photo_url;
    }

    public int getIs_main() {
        return is_main;
    }

    public boolean is_video() {
        return is_video;
    }

    public void setIs_video(boolean is_video) {
        this.is_video = is_video;
    }

    public boolean is_add() {
        return is_add;
    }

    public void setIs_add(boolean is_add) {
        this.is_add = is_add;
    }
}
