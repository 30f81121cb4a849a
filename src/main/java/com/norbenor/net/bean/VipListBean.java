package com.norbenor.net.bean;

import java.io.Serializable;

/**
 * One VIP plan of api/base/vip/getAndroidlist; travels to PayOrderActivity as extra "data".
 */
public class VipListBean implements Serializable {
    private String id;
    private String name;
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }
}
