/*
 * Read-only wrapper for one upload token string, which is null if the response omits it.
 */
package com.drametec.monking.base.model;

/**
 * A Qiniu upload token (GET common/qiniu_token).
 */
public class Qiniu {

    private String qiniu_token;

    public String getQiniu_token() {
        return qiniu_token;
    }
}
