/*
 * Maps a reply with a boolean status and a text message.
 */
package com.norbenor.net.bean;

public class ExchangeBean {
    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
