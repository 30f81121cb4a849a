/*
 * Callback contract for a request: onSuccess gets the parsed data, onFail gets the exception, and
 * both receive the OkHttp Call.
 */
package com.norbenor.net2;

import okhttp3.Call;

public interface IHttpCallBack<T> {

    void onSuccess(Call call, T data);

    void onFail(Call call, Exception e);

}
