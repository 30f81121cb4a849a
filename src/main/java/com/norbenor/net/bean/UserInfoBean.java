package com.norbenor.net.bean;

/**
 * The logged-in user as the server reports it (prod-api/api/appUser/getUserInfo, auth/isLogin).
 * VIP state comes only from here: vipType 0 none, 1 until vipTime, 2 lifetime.
 */
public class UserInfoBean {
    private String userId;
    private String userName;
    private String phonenumber;
    private String openid;
    private int integral;
    private int vipType;
    private String vipTime;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getOpenid() {
        return openid;
    }

    public int getIntegral() {
        return integral;
    }

    public int getVipType() {
        return vipType;
    }

    public String getVipTime() {
        return vipTime;
    }
}
