/*
 * Plain data holder for one message send result. code is an int status whose values are not
 * defined here, and the string fields stay null until set.
 */
package com.drametec.monking.base.event;

/**
 * 消息发送结果：通道、接收者和状态码
 */
public class MessageStatusEvent {

    private String sdk;
    private String to_id;
    private int code;

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
