/*
 * Callback with one method per request outcome: ok result, null, error result, HTTP error with
 * code and response, network failure, or raw string.
 */
package com.norbenor.net;

import okhttp3.Response;

public interface ResponseCall<T> {
    void onResultOk(T result);

    void onNull();

    void onResultError(T result);

    void onHttpError(int code, Response response);

    void onNetError();

    void onResult(String result);

}
