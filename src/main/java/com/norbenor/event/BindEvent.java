/*
 * Immutable EventBus message carrying the WeChat sign-in code, fixed at construction.
 */
package com.norbenor.event;

/** 微信授权回调带回的 code */
public class BindEvent {
    private final String code;

    public BindEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
