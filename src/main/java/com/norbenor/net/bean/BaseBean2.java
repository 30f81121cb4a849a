package com.norbenor.net.bean;

/**
 * Reply of the old (api/base) server: {"detailBean":{"status":true},"data":...}; the outcome sits
 * in detailBean.status.
 */
public class BaseBean2<T> {
    private DetailBean detailBean;
    private T data;

    public DetailBean getDetailBean() {
        return detailBean;
    }

    public T getData() {
        return data;
    }

    public static class DetailBean {
        private boolean status;

        public boolean isStatus() {
            return status;
        }
    }
}
