/*
 * Serializable holder of an IM username and password. Both fields start null and are filled only
 * through the setters.
 */
package com.drametec.monking.base.im.a;

import java.io.Serializable;

/**
 * 即时通讯账号
 */
public class AccountInfo implements Serializable {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
