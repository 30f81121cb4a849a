package com.norbenor.base;

import androidx.lifecycle.ViewModel;

import com.norbenor.net.RetrofitException;
import com.norbenor.utils.YLog;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * ViewModel over the repository named by its type argument (whose requests are static);
 * getLiveData subscribes to a request and posts the result into a YLiveData. Subscriptions end
 * when the model is cleared.
 */
public class RxViewModel<R> extends ViewModel {
    protected final String TAG = getClass().getSimpleName();
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /** A failed request posts null, so the observer still hears back. */
    protected <T> YLiveData<T> getLiveData(Flowable<T> flowable) {
        final YLiveData<T> liveData = new YLiveData<>();
        compositeDisposable.add(flowable.subscribe(liveData::postValue, throwable -> {
            YLog.e(TAG, RetrofitException.retrofitException(throwable).errorMsg);
            liveData.postValue(null);
        }));
        return liveData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        compositeDisposable.clear();
    }
}
