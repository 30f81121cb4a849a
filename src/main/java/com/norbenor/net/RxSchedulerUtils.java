package com.norbenor.net;

import com.norbenor.utils.YLog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulerUtils {

    /**
     * Request on the io thread, result on the main thread.
     */
    public static <T> Flowable<T> applySchedulers(Flowable<T> flowable) {
        return flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs the request and hands the reply to the callback; a failed request gives onError(null).
     */
    public static <T> void applySchedulersCallBack(Flowable<T> flowable, HttpCallBack<T> callBack) {
        applySchedulers(flowable).subscribe(callBack::onChanged, throwable -> {
            YLog.e("RxSchedulerUtils", String.valueOf(throwable));
            callBack.onError(null);
        });
    }
}
