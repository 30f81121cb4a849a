package com.norbenor.net;

import androidx.lifecycle.Observer;

import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.BaseBean2;
import com.norbenor.net.bean.BaseStringBean;
import com.norbenor.utils.YLog;

/**
 * Observer of a Retrofit reply: onSuccess when the bean reports success (code 200, or
 * detailBean.status for the old server), onError otherwise. A failed request (no reply) arrives
 * as onError(null).
 */
public abstract class HttpCallBack<T> implements Observer<T> {

    @Override
    public void onChanged(T data) {
        if (isSuccess(data)) {
            onSuccess(data);
        } else {
            onError(data);
        }
    }

    private static boolean isSuccess(Object data) {
        if (data instanceof BaseBean) {
            return ((BaseBean<?>) data).isSuccess();
        }
        if (data instanceof BaseBean2) {
            return ((BaseBean2<?>) data).getDetailBean() != null && ((BaseBean2<?>) data).getDetailBean().isStatus();
        }
        if (data instanceof BaseStringBean) {
            return ((BaseStringBean) data).isSuccess();
        }
        return data != null;
    }

    public abstract void onSuccess(T data);

    public void onError(T data) {
        YLog.d("HttpCallBack onError: " + data);
    }
}
