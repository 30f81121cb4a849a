package com.norbenor.base;

import androidx.lifecycle.ViewModel;

import com.norbenor.net.RetrofitException;
import com.norbenor.utils.YLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * ViewModel holding the repository named by its type argument; getLiveData subscribes to a
 * request and posts the result into a YLiveData. Subscriptions end when the model is cleared.
 */
public class RxViewModel<R> extends ViewModel {
    protected final String TAG = getClass().getSimpleName();
    protected R repository;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public RxViewModel() {
        repository = createRepository();
    }

    @SuppressWarnings("unchecked")
    private R createRepository() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                try {
                    return ((Class<R>) arg).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("create repository " + arg + " failed", e);
                }
            }
        }
        return null;
    }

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
