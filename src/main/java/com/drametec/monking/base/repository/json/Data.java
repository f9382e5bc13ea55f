/*
 * Reply envelope for a single object. It has no setters, so the code, message and payload are only
 * read through the getters.
 */
package com.drametec.monking.base.repository.json;

/**
 * 服务器返回：code、msg和数据
 */
public class Data<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
