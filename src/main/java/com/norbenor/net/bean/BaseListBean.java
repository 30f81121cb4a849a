/*
 * Maps a reply whose data is a JSON array of T. isSuccess compares code with 200, so a reply
 * without code parses as 0 and counts as failure.
 */
package com.norbenor.net.bean;

import java.util.List;

/**
 * {"code":200,"msg":"...","data":[...]}
 */
public class BaseListBean<T> {
    private int code;
    private List<T> data;

    public int getCode() {
        return code;
    }

    public List<T> getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
