package com.norbenor.net.bean;

/**
 * Payment order of the old server (api/base/vip/*OrderInfo); outTradeNo is checked with
 * api/base/vip/checkOrderInfo.
 */
public class PayOrderBean {
    private String outTradeNo;

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
