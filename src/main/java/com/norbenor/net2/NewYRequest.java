/*
 * Sends HTTP calls through one shared OkHttpClient and turns replies into callback calls on the
 * main thread. get, delete, post, postJson and putJson each build an OkHttp request and hand it to
 * one of two request overloads. The IHttpCallBack path reports onSuccess or onFail and can show a
 * wait dialog. The CallBack path reports the raw body, HTTP status and parsed result, and shows no
 * dialog. Both go through enqueue, which adds a bearer token when UserManager has one, and through
 * deliver, which posts to the main looper and dismisses the dialog first when asked.
 */
package com.norbenor.net2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norbenor.manager.UserManager;
import com.norbenor.utils.DialogUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp requests for MusicApi. The reply is parsed with Gson into cls, or, when cls is null, into
 * the type argument of the callback's class. Callbacks run on the main thread; a non-empty message
 * shows a wait dialog while the request runs.
 */
public class NewYRequest extends BaseRequest {
    /**
     * The content type of every JSON body that postJson and putJson send.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * volatile, so the double-checked init in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile NewYRequest instance;
    /**
     * One client serves every call, so all calls share its connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper. deliver posts every callback through it, so callbacks may touch
     * the UI directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Gson for all replies. It is used from OkHttp worker threads, which is allowed because
     * Gson is thread-safe.
     */
    private final Gson gson = new Gson();

    /**
     * The lock is taken only while instance is still null. The second check inside it stops two
     * threads that both saw null from building two instances.
     */
    public static NewYRequest getInstance() {
        if (instance == null) {
            synchronized (NewYRequest.class) {
                if (instance == null) {
                    instance = new NewYRequest();
                }
            }
        }
        return instance;
    }

    /**
     * Same as the six-argument get with no message, so no wait dialog appears.
     */
    public <T> void get(Context context, String url, Class<?> cls, HashMap<String, String> map, IHttpCallBack<T> callBack) {
        get(context, url, cls, map, callBack, null);
    }

    /**
     * Entries of map become query parameters on url. map must not be null, because withQuery
     * iterates it before anything is sent.
     */
    public <T> void get(Context context, String url, Class<?> cls, HashMap<String, String> map, IHttpCallBack<T> callBack, String msg) {
        request(context, new Request.Builder().url(withQuery(url, map)).get(), cls, callBack, msg);
    }

    /**
     * A DELETE with query parameters, built the same way as get.
     */
    public <T> void delete(Context context, String url, Class<?> cls, HashMap<String, String> map, IHttpCallBack<T> callBack, String msg) {
        request(context, new Request.Builder().url(withQuery(url, map)).delete(), cls, callBack, msg);
    }

    /**
     * A form-encoded POST: each map entry becomes a form field, and url is used as given. A null
     * map throws before any dialog or call.
     */
    public <T> void post(Context context, String url, Class<?> cls, HashMap<String, String> map, IHttpCallBack<T> callBack, String msg) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        request(context, new Request.Builder().url(url).post(form.build()), cls, callBack, msg);
    }

    /**
     * showDialog: show the wait dialog while the request runs.
     */
    public <T> void postJson(Context context, String url, String json, Class<?> cls, IHttpCallBack<T> callBack, boolean showDialog) {
        // showDialog picks either a fixed wait text or null. request shows the dialog only for a
        // non-empty message.
        request(context, new Request.Builder().url(url).post(RequestBody.create(json, JSON)), cls, callBack, showDialog ? "加载中..." : null);
    }

    @Override
    public void postJson(Context context, String url, String json, Class<?> cls, CallBack callBack) {
        // Overrides BaseRequest and takes the CallBack path, so no dialog is shown.
        request(context, new Request.Builder().url(url).post(RequestBody.create(json, JSON)), cls, callBack);
    }

    public <T> void putJson(Context context, String url, String json, Class<?> cls, CallBack<T> callBack) {
        // A PUT with a JSON body, reported through the CallBack path.
        request(context, new Request.Builder().url(url).put(RequestBody.create(json, JSON)), cls, callBack);
    }

    /**
     * HttpUrl.get throws IllegalArgumentException for a url it cannot parse, so a bad url fails on
     * the caller's thread before any dialog or call.
     */
    private static HttpUrl withQuery(String url, HashMap<String, String> map) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Values are appended after any query already in url and are percent-encoded here, so
            // callers pass raw text. For example, key q with value a&b becomes q=a%26b.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    private <T> void request(Context context, Request.Builder builder, Class<?> cls, IHttpCallBack<T> callBack, String msg) {
        // The target type is cls when given, otherwise the callback's declared type argument. With
        // neither, Object is used, Gson yields plain maps and lists, and a wrong T only shows up
        // where the caller uses the data.
        Type type = cls != null ? cls : typeArgument(callBack, IHttpCallBack.class);
        // The dialog appears only when there is both a context and a non-empty message. The same
        // flag later tells deliver to dismiss it, so a shown dialog is closed once, on success or
        // failure.
        boolean dialog = context != null && !TextUtils.isEmpty(msg);
        if (dialog) {
            DialogUtils.showWaitDialog(context, msg);
        }
        enqueue(builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancels reach onFail with the IOException.
                deliver(dialog, () -> callBack.onFail(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the whole body and closes the response, so it runs first,
                    // even for error statuses.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException such as "HTTP 404 " followed by
                        // the URL, so onFail treats it like a network error and the body is
                        // discarded.
                        throw new IOException("HTTP " + response.code() + " " + call.request().url());
                    }
                    // A malformed body throws here and is caught below. An empty body makes Gson
                    // return null, and that null is passed to onSuccess.
                    T data = gson.fromJson(body, type);
                    deliver(dialog, () -> callBack.onSuccess(call, data));
                } catch (Exception e) {
                    deliver(dialog, () -> callBack.onFail(call, e));
                }
            }
        });
    }

    /**
     * Raw CallBack: the parsed result travels as Object into the callback unchecked, which is why
     * the warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private void request(Context context, Request.Builder builder, Class<?> cls, CallBack callBack) {
        // the callback's getContext() answers with the request's context
        if (callBack.mContext == null && context != null) {
            // mContext is filled only when the callback has none, so a context set earlier is
            // kept. The WeakReference lets the context be collected while the call is pending.
            callBack.mContext = new WeakReference<>(context);
        }
        // The same type choice as the other path, but matched against CallBack.
        Type type = cls != null ? cls : typeArgument(callBack, CallBack.class);
        enqueue(builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure calls only onNetError, not onResult.
                deliver(false, callBack::onNetError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // Reading can fail part way through the body. That counts as a network error
                    // and ends the response here, so onResult is not called.
                    body = response.body().string();
                } catch (IOException e) {
                    deliver(false, callBack::onNetError);
                    return;
                }
                Object data;
                try {
                    // Parse failures are swallowed: data becomes null, and the HTTP status below
                    // decides which callback runs.
                    data = gson.fromJson(body, type);
                } catch (RuntimeException e) {
                    data = null;
                }
                // Copied into an effectively final local so the lambda can capture it.
                Object result = data;
                // On the main thread, onResult always gets the raw body first. Then a non-2xx
                // status calls onHttpError, plus onResultError if the error body parsed. A 2xx
                // reply whose data is null, from an empty body or a parse failure, calls onNull,
                // and any other reply calls onResultOk. For example, a 500 reply whose body parses
                // gives onResult, then onHttpError, then onResultError.
                deliver(false, () -> {
                    callBack.onResult(body);
                    if (!response.isSuccessful()) {
                        // The body was already consumed by string(), so only the status and
                        // headers of response are still usable.
                        callBack.onHttpError(response.code(), response);
                        if (result != null) {
                            callBack.onResultError(result);
                        }
                    } else if (result == null) {
                        callBack.onNull();
                    } else {
                        callBack.onResultOk(result);
                    }
                });
            }
        });
    }

    private void enqueue(Request.Builder builder, Callback callback) {
        // The token is read on every call, so a login or logout applies to the next request. With
        // an empty token the request goes out without Authorization.
        String token = UserManager.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            // header replaces any Authorization value already on the builder.
            builder.header("Authorization", "Bearer " + token);
        }
        // enqueue runs the call on OkHttp's dispatcher threads, and both Callback methods run
        // there, which is why they go through deliver.
        client.newCall(builder.build()).enqueue(callback);
    }

    /**
     * The dialog is dismissed on the main thread before the callback runs, in the same posted
     * task, so the two steps stay in order.
     */
    private void deliver(boolean dismissDialog, Runnable runnable) {
        handler.post(() -> {
            if (dismissDialog) {
                DialogUtils.dismissDialog();
            }
            runnable.run();
        });
    }

    /**
     * The type argument given to {@code raw} (IHttpCallBack or CallBack) by the callback's class or
     * one of its superclasses, e.g. BaseBean<VersionBean> for new IHttpCallBack<BaseBean<VersionBean>>() {...}.
     */
    private static Type typeArgument(Object callBack, Class<?> raw) {
        // Walks from the callback's own class up through its superclasses, so a subclass of an
        // anonymous typed callback still finds the argument one step up.
        for (Class<?> c = callBack.getClass(); c != null; c = c.getSuperclass()) {
            Type[] interfaces = c.getGenericInterfaces();
            // Each class's generic interfaces go first and its generic superclass last, in one
            // array so a single loop checks both.
            Type[] types = new Type[interfaces.length + 1];
            System.arraycopy(interfaces, 0, types, 0, interfaces.length);
            types[interfaces.length] = c.getGenericSuperclass();
            for (Type t : types) {
                // Only an exact raw-type match counts; interfaces inherited by other interfaces
                // are not searched. If the argument is itself a type variable, it is returned
                // unresolved.
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == raw) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        // Reached when no class in the chain declares raw with a type argument, as with a raw new
        // CallBack() {...}. Gson then parses into plain maps and lists.
        return Object.class;
    }
}
