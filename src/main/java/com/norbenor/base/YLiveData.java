package com.norbenor.base;

import androidx.lifecycle.MutableLiveData;

/** LiveData a request result is posted into; observed with com.norbenor.net.HttpCallBack. */
public class YLiveData<T> extends MutableLiveData<T> {
}
