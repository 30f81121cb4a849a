/*
 * Base class of request helpers with get, post and postJson overloads over a parameter map or JSON
 * string. The bodies send nothing. The context-taking variants only replace a null callBack
 * parameter with a CallBack bound to that context.
 */
package com.norbenor.net2;

import android.content.Context;

import java.util.HashMap;

import okhttp3.Callback;

public class BaseRequest {
    public static final String TAG = "BaseRequest";

    public final int CODE_SUCCESS = 1;

    protected void get(String url, HashMap<String, String> map) {
    }

    protected void get(String url, HashMap<String, String> map, Callback callback) {
    }

    /**
     * The default CallBack is assigned only to the parameter and is not used afterwards in this
     * body.
     */
    protected void get(Context context, String url, Class<?> _class, HashMap<String, String> map, CallBack callBack) {
        if (callBack == null) {
            callBack = new CallBack<>(context);
        }
    }

    protected void post(Context context, String url, Class<?> _class, HashMap<String, String> map, CallBack callBack) {
        if (callBack == null) {
            callBack = new CallBack<>(context);
        }
    }

    protected void post(String url, HashMap<String, String> map) {
    }


    protected void post(String url, HashMap<String, String> map, Callback callBack) {
    }


    /**
     * Takes a JSON string instead of a map; a null callBack gets the same context default as get
     * and post.
     */
    protected void postJson(Context context, String url, String json, Class<?> _class, CallBack callBack) {
        if (callBack == null) {
            callBack = new CallBack<>(context);
        }
    }
}
