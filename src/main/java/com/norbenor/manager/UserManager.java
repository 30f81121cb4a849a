/*
 * The login is kept as two cached values, the token and the user info, both read from MMKV once
 * when the singleton is built and written back on each change. Both login routes run a request
 * through an ApiVM taken from the caller's ViewModelStore. On success they pass the returned
 * access token to loginWithToken, which stores it and then fetches the user info. isLogin needs
 * both values, so a token alone does not count as logged in. refreshUserToken and refreshUserInfo
 * go through ApiR without any screen, and logout clears both values.
 */
package com.norbenor.manager;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.norbenor.event.LoginEvent;
import com.norbenor.net.HttpCallBack;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.UserInfoBean;
import com.norbenor.net.bean.UserInfoResponse;
import com.norbenor.net.repository.ApiR;
import com.norbenor.net.vm.ApiVM;
import com.norbenor.utils.DialogUtils;
import com.norbenor.utils.MmkvManager;
import com.norbenor.utils.SPUtils;
import com.norbenor.utils.YToast;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The logged-in user: login token and the server's user info (with its VIP state), kept in MMKV.
 * Every change is announced with a LoginEvent; the login screens go home on it.
 */
public class UserManager {
    /**
     * MMKV keys for the two stored values.
     */
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_USER = "adlajdlfj";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile UserManager manager;

    private String token;
    private UserInfoBean userInfoBean;

    private UserManager() {
        // An empty token, the default when nothing is stored, reads as logged out in isLogin.
        token = MmkvManager.get(KEY_TOKEN, "");
        userInfoBean = MmkvManager.getObj(KEY_USER, UserInfoBean.class);
    }

    public static UserManager getInstance() {
        if (manager == null) {
            synchronized (UserManager.class) {
                if (manager == null) {
                    manager = new UserManager();
                }
            }
        }
        return manager;
    }

    /**
     * 账号密码登录
     */
    public <O extends LifecycleOwner & ViewModelStoreOwner> void loginBySMS2(Context context, O owner, String account, String password) {
        // The observer is tied to owner, so no callback runs once that screen is destroyed.
        new ViewModelProvider(owner).get(ApiVM.class).appUserVercodeLogin2(account, password).observe(owner, new HttpCallBack<BaseBean<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseBean<UserInfoResponse> data) {
                // Account and password are saved only after the login reply succeeds, and before
                // the user info is fetched.
                SPUtils.getInstance(context).putString("account", account);
                SPUtils.getInstance(context).putString("password", password);
                loginWithToken(context, data.getData().getAccess_token());
            }

            @Override
            public void onError(BaseBean<UserInfoResponse> data) {
                super.onError(data);
                // super.onError only logs; loginFailed then closes the progress dialog and shows
                // the toast.
                loginFailed(context, data);
            }
        });
    }

    /**
     * 微信授权登录
     */
    public <O extends LifecycleOwner & ViewModelStoreOwner> void wxEmpower(Context context, O owner, String openId) {
        new ViewModelProvider(owner).get(ApiVM.class).wxEmpower(openId).observe(owner, new HttpCallBack<BaseBean<UserInfoResponse>>() {
            @Override
            public void onSuccess(BaseBean<UserInfoResponse> data) {
                loginWithToken(context, data.getData().getAccess_token());
            }

            @Override
            public void onError(BaseBean<UserInfoResponse> data) {
                super.onError(data);
                loginFailed(context, data);
            }
        });
    }

    /**
     * The token is kept first so that the user-info request carries it; the login counts once the
     * user info has arrived.
     */
    private void loginWithToken(Context context, String newToken) {
        token = newToken;
        MmkvManager.put(KEY_TOKEN, newToken);
        // The interceptor in HttpService reads getToken() when this request is sent, which is why
        // the field is set before the call.
        ApiR.getAppUserInfo2(new HttpCallBack<BaseBean<UserInfoBean>>() {
            @Override
            public void onSuccess(BaseBean<UserInfoBean> data) {
                // Only the success path dismisses here; the error path dismisses inside
                // loginFailed.
                DialogUtils.dismissDialog();
                setUserInfo(data.getData());
            }

            @Override
            public void onError(BaseBean<UserInfoBean> data) {
                super.onError(data);
                // Clearing drops the token just stored, so a login whose user info fails leaves
                // isLogin false and posts no LoginEvent.
                clear();
                loginFailed(context, data);
            }
        });
    }

    private void loginFailed(Context context, BaseBean<?> data) {
        DialogUtils.dismissDialog();
        // A null reply or a null msg gives just "登录失败 " followed by nothing.
        YToast.shortToast(context, "登录失败 " + (data == null || data.getMsg() == null ? "" : data.getMsg()));
    }

    /**
     * Used by both a fresh login and refreshUserInfo, so subscribers also hear about updated user
     * info.
     */
    private void setUserInfo(UserInfoBean bean) {
        userInfoBean = bean;
        MmkvManager.put(KEY_USER, bean);
        EventBus.getDefault().post(new LoginEvent());
    }

    /**
     * 心跳: a token the server refuses logs the user out.
     */
    public void refreshUserToken() {
        ApiR.getAppUserToken(new HttpCallBack<BaseBean<UserInfoBean>>() {
            @Override
            public void onSuccess(BaseBean<UserInfoBean> data) {
                // token still valid
            }

            @Override
            public void onError(BaseBean<UserInfoBean> data) {
                super.onError(data);
                // null: no reply (network), keep the login
                if (data != null) {
                    // Any reply that is not a success, such as a bean with a non-200 code, logs
                    // the user out and posts LoginEvent.
                    logout();
                }
            }
        });
    }

    /**
     * Failures only reach HttpCallBack's default onError, which logs them; the stored user info is
     * kept.
     */
    public void refreshUserInfo() {
        ApiR.getAppUserInfo2(new HttpCallBack<BaseBean<UserInfoBean>>() {
            @Override
            public void onSuccess(BaseBean<UserInfoBean> data) {
                setUserInfo(data.getData());
            }
        });
    }

    public void logout() {
        clear();
        EventBus.getDefault().post(new LoginEvent());
    }

    /**
     * Posts no event itself; logout adds the LoginEvent. The stored user entry is overwritten with
     * an empty string.
     */
    private void clear() {
        token = "";
        userInfoBean = null;
        MmkvManager.put(KEY_TOKEN, "");
        MmkvManager.put(KEY_USER, "");
    }

    public String getToken() {
        return token;
    }

    public boolean isLogin() {
        // Needs both values: a stored token with no user info counts as logged out.
        return !TextUtils.isEmpty(token) && userInfoBean != null;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    /** vipType 1 holds until vipTime (yyyy-MM-dd HH:mm:ss, compared as text), 2 for life. */
    public boolean isVip() {
        // Lifetime membership is checked first and ignores vipTime altogether.
        if (isLifeVip()) {
            return true;
        }
        String until = getVipTime();
        // Fixed-width, zero-padded fields from year to second make text order match time order;
        // the strict > 0 means an expiry equal to the current second already counts as expired.
        return isLogin() && userInfoBean.getVipType() == 1 && !TextUtils.isEmpty(until)
                && until.compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())) > 0;
    }

    public boolean isLifeVip() {
        return isLogin() && userInfoBean.getVipType() == 2;
    }

    public String getVipTime() {
        return isLogin() ? userInfoBean.getVipTime() : "";
    }

    public String getVipDes() {
        // Any user without lifetime membership, including a logged-out one, gets "至" followed by
        // getVipTime(), which is empty when logged out.
        return isLifeVip() ? "终身会员" : "至" + getVipTime();
    }

    /**
     * True only while logged in and the user info holds a non-empty openid.
     */
    public boolean isBind() {
        return !TextUtils.isEmpty(getOpenId());
    }

    public String getOpenId() {
        return isLogin() ? userInfoBean.getOpenid() : "";
    }

    /**
     * Like getOpenId, these return an empty string while logged out.
     */
    public String getPhone() {
        return isLogin() ? userInfoBean.getPhonenumber() : "";
    }

    public String getAppUserId() {
        return isLogin() ? userInfoBean.getUserId() : "";
    }

    public String getUserDes() {
        return isLogin() ? userInfoBean.getUserName() : "";
    }
}
