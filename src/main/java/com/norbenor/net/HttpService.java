/*
 * Two Retrofit singletons are built that differ only in base URL, each with its own OkHttpClient
 * running one interceptor. The interceptor reads the token from UserManager for every request. For
 * interface methods marked @AesEncry, it rewrites query values and the body through AES.encryptAES
 * before sending. Retrofit tags each request with an Invocation, which is how the interceptor sees
 * the Java method behind it.
 */
package com.norbenor.net;

import com.norbenor.annotations.AesEncry;
import com.norbenor.manager.UserManager;
import com.norbenor.utils.AES;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for ApiService: getInstance() on the old host (ServerIpUtils.getMainIP), getInstance2()
 * on the new one (getMainIP2). Every request carries the login token; methods marked @AesEncry
 * have each query, form and JSON value AES-encrypted.
 */
public class HttpService {
    /**
     * Created on first request, so each base URL is read once and kept for the life of the
     * process.
     */
    private static HttpService instance;
    private static HttpService instance2;
    private final Retrofit retrofit;

    private HttpService(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(HttpService::intercept).build();
        // Gson turns replies into beans, and the RxJava2 adapter lets interface methods return
        // Flowable, which RxViewModel subscribes to.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * synchronized so two threads calling at once cannot build two clients.
     */
    public static synchronized HttpService getInstance() {
        if (instance == null) {
            instance = new HttpService(ServerIpUtils.getMainIP());
        }
        return instance;
    }

    public static synchronized HttpService getInstance2() {
        if (instance2 == null) {
            instance2 = new HttpService(ServerIpUtils.getMainIP2());
        }
        return instance2;
    }

    public <S> S getService(Class<S> service) {
        return retrofit.create(service);
    }

    /**
     * Same as getService; the host depends only on which instance it is called on.
     */
    public <S> S getService2(Class<S> service) {
        return retrofit.create(service);
    }

    private static Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        String token = UserManager.getInstance().getToken();
        // Logged out means an empty token, and then no Authorization header is sent.
        if (token != null && !token.isEmpty()) {
            builder.header("Authorization", "Bearer " + token);
        }
        Invocation invocation = request.tag(Invocation.class);
        if (invocation != null && invocation.method().isAnnotationPresent(AesEncry.class)) {
            HttpUrl.Builder url = request.url().newBuilder();
            // Each name's values are read from the original URL, removed, then re-added encrypted
            // in the same order: ?a=1&a=2 becomes two encrypted a values.
            for (String name : request.url().queryParameterNames()) {
                List<String> values = request.url().queryParameterValues(name);
                url.removeAllQueryParameters(name);
                for (String value : values) {
                    url.addQueryParameter(name, AES.encryptAES(value));
                }
            }
            // The method is rebuilt with the new body; a bodyless GET passes null through
            // encryptBody unchanged.
            builder.url(url.build()).method(request.method(), encryptBody(request.body()));
        }
        return chain.proceed(builder.build());
    }

    private static RequestBody encryptBody(RequestBody body) throws IOException {
        // Form bodies: every value is encrypted, while field names stay plain.
        if (body instanceof FormBody) {
            FormBody form = (FormBody) body;
            FormBody.Builder out = new FormBody.Builder();
            for (int i = 0; i < form.size(); i++) {
                out.add(form.name(i), AES.encryptAES(form.value(i)));
            }
            return out.build();
        }
        if (body != null && body.contentType() != null && "json".equals(body.contentType().subtype())) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            // The body must be a JSON object; a top-level array makes getAsJsonObject throw
            // IllegalStateException.
            JsonObject json = JsonParser.parseString(buffer.readUtf8()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                // Only top-level primitives are encrypted, and numbers and booleans go out as
                // encrypted strings of their text; nested objects, arrays and JSON null pass
                // through as they are.
                if (entry.getValue().isJsonPrimitive()) {
                    entry.setValue(new JsonPrimitive(AES.encryptAES(entry.getValue().getAsString())));
                }
            }
            // The rebuilt body keeps the original content type.
            return RequestBody.create(json.toString(), body.contentType());
        }
        // Any other body, such as multipart or plain text, is sent unencrypted.
        return body;
    }
}
