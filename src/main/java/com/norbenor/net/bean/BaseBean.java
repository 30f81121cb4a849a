package com.norbenor.net.bean;

/**
 * Common reply of the new (prod-api) server: {"code":200,"msg":"...","data":...}. Code 200 is
 * success.
 */
public class BaseBean<T> {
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

    public boolean isSuccess() {
        return code == 200;
    }

    @Override
    public String toString() {
        return "BaseBean{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
