/*
 * Maps a reply that carries text in des beside msg. Success means code equals 200, and an absent
 * code stays 0.
 */
package com.norbenor.net.bean;

/**
 * {"code":200,"msg":"...","des":"..."}
 */
public class BaseStringBean {
    private int code;
    private String msg;
    private String des;

    public String getMsg() {
        return msg;
    }

    public String getDes() {
        return des;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
