/*
 * Mutable carrier that keeps an upload token, a local path, a width and a height together in one
 * object. Nothing is checked, so a null token or zero sizes pass through unchanged.
 */
package com.drametec.monking.base.model;

/**
 * Carries an upload token and a local image with its size to the Qiniu upload.
 */
public class QiniuBridge {

    private String token;
    private String localPath;
    private int width;
    private int height;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
