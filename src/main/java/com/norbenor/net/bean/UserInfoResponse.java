package com.norbenor.net.bean;

/**
 * Data of a successful login (prod-api/auth/appLoginNew, prod-api/auth/wxEmpower).
 */
public class UserInfoResponse {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
