/*
 * Turns any failure thrown during a Retrofit request into a ResponeThrowable that carries a
 * numeric category code and a localized message from the app's string resources. retrofitException
 * tests the throwable's type in a fixed order, takes the first category that matches, and falls
 * back to UNKNOWN. Every message is read through BaseApp.getInstance(), so the application
 * instance must exist before these classes are used.
 */
package com.norbenor.net;

import com.norbenor.R;
import com.norbenor.base.BaseApp;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public class RetrofitException {
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;//服务器内部错误
    private static final int BAD_GATEWAY = 502;//为网关服务的服务器所使用
    private static final int SERVICE_UNAVAILABLE = 503;//服务不可用
    private static final int GATEWAY_TIMEOUT = 504; //网关超时

    /**
     * Category codes stored in ResponeThrowable.code. They are kept apart from HTTP status codes,
     * and the status itself is only appended to the message.
     */
    class ERROR {
        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;
        /**
         * 网络错误
         */
        public static final int NETWORD_ERROR = 1002;
        /**
         * 协议出错
         */
        public static final int HTTP_ERROR = 1003;
        /**
         * 证书出错
         */
        public static final int SSL_ERROR = 1005;
        /**
         * 请求数据格式错误
         */
        public static final int REQUEST_ERROR = 1006;
    }

    /**
     * Wraps the original throwable as its cause, so callers can still inspect it behind the
     * category code.
     */
    public static class ResponeThrowable extends Exception{
        public int code;
        public String errorMsg;

        public ResponeThrowable(Throwable throwable, int code){
            super(throwable);
            this.code = code;
            // Default message, which retrofitException replaces for every category it picks.
            this.errorMsg = BaseApp.getInstance().getString(R.string.http_request_failed);
        }
    }

    /**
     * 判断是哪种错误类型，返回错误信息
     */
    public static ResponeThrowable retrofitException(Throwable e){
        // Order matters: Gson's JsonSyntaxException is a subclass of JsonParseException, so it
        // must be tested first to be reported as a request-format error rather than a parse error.
        ResponeThrowable ex;
        if (e instanceof HttpException) {
            HttpException useException= (HttpException) e;
            ex=new ResponeThrowable(e, ERROR.HTTP_ERROR);
            //401 视为登录凭证错误，其余视为请求失败
            if (useException.code()!=UNAUTHORIZED) {
                // Any non-401 status gets the generic failure text plus the code, e.g. a 500
                // becomes the failure message followed by " 500". A 401 instead uses the
                // credential-error text, giving that message followed by " 401".
                ex.errorMsg=BaseApp.getInstance().getString(R.string.http_request_failed)+" "+useException.code();
            }else{
                ex.errorMsg=BaseApp.getInstance().getString(R.string.token_error_per)+" "+useException.code();
            }
            return ex;
        } else if (e instanceof JsonSyntaxException) {
            ex=new ResponeThrowable(e, ERROR.REQUEST_ERROR);
            ex.errorMsg=BaseApp.getInstance().getString(R.string.http_request_not);
            return ex;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            ex=new ResponeThrowable(e, ERROR.PARSE_ERROR);
            //均视为解析错误
            ex.errorMsg=BaseApp.getInstance().getString(R.string.http_request_prase_error);
            return ex;
        } else if (e instanceof ConnectException
                || e instanceof SocketTimeoutException
                || e instanceof UnknownHostException) {
            // Refused connections, timeouts and failed DNS lookups all map to NETWORD_ERROR (1002)
            // with one shared message.
            ex=new ResponeThrowable(e, ERROR.NETWORD_ERROR);
            //均视为网络错误
            ex.errorMsg=BaseApp.getInstance().getString(R.string.http_request_connection_error);
            return ex;
        } else if (e instanceof SSLHandshakeException) {
            ex=new ResponeThrowable(e, ERROR.SSL_ERROR);
            ex.errorMsg=BaseApp.getInstance().getString(R.string.http_request_ssl_error);
            return ex;
        } else {
            // Anything not matched above, including a null e, falls through to UNKNOWN (1000) with
            // the generic message.
            ex=new ResponeThrowable(e, ERROR.UNKNOWN);
            ex.errorMsg=BaseApp.getInstance().getString(R.string.http_request_failed);
            return ex;
        }
    }


}
