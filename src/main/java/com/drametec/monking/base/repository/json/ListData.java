/*
 * Same reply envelope as Data, except the payload is a List of T, returned by getData exactly as
 * the field holds it.
 */
package com.drametec.monking.base.repository.json;

import java.util.List;

/**
 * 服务器返回：code、msg和列表数据
 */
public class ListData<T> {

    private int code;
    private String msg;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }
}
