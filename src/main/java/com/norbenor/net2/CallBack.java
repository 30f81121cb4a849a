/*
 * Default ResponseCall whose result hooks all do nothing, so subclasses override only the ones
 * they need. It holds the Context through a WeakReference, so a pending callback does not keep
 * that context alive. getContext returns null when the no-argument constructor was used or the
 * context has been collected.
 */
package com.norbenor.net2;

import android.content.Context;
import com.norbenor.net.ResponseCall;

import java.lang.ref.WeakReference;

import okhttp3.Response;

public class CallBack<T> implements ResponseCall<T> {
    protected WeakReference<Context> mContext;
    /**
     * Stays false unless the two-argument constructor sets it, and shouldDecode() returns it.
     */
    private boolean shouldDecode = false;

    public CallBack(Context context) {
        this(context , false);
    }

    public CallBack(Context context, boolean shouldDecode) {
        mContext = new WeakReference<>(context);
        this.shouldDecode = shouldDecode;
    }

    public CallBack() {

    }

    public boolean shouldDecode() {
        return shouldDecode;
    }

    public Context getContext() {
        // mContext is null only after the no-argument constructor.
        if (mContext != null)
            return mContext.get();

        return null;
    }

    @Override
    public void onResultOk(T data) {

    }

    @Override
    public void onResultError(T data) {

    }

    @Override
    public void onHttpError(int errorCode, Response response) {

    }

    @Override
    public void onNull() {

    }

    @Override
    public void onNetError() {

    }

    @Override
    public void onResult(String result) {

    }
}
