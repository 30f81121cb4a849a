/*
 * Static gateway to the remote API. Each Flowable method gets an ApiService proxy from
 * HttpService, calls one endpoint and wraps the result with RxSchedulerUtils.applySchedulers
 * before returning it. There are two client paths, getInstance().getService(...) and
 * getInstance2().getService2(...), and each method is bound to one of them, so moving an endpoint
 * means switching both calls of the pair. Identifier arguments (uid, appUserId, openId, vipId,
 * outTradeNo) go through AES.encryptAES first, while phone numbers, codes, passwords and profile
 * fields are sent as given. The overloads that take an HttpCallBack reuse the matching Flowable
 * method and pass its stream to applySchedulersCallBack instead of returning it.
 */
package com.norbenor.net.repository;

import com.norbenor.base.BaseRepository;
import com.norbenor.net.HttpCallBack;
import com.norbenor.net.HttpService;
import com.norbenor.net.RxSchedulerUtils;
import com.norbenor.net.api.ApiService;
import com.norbenor.net.bean.AppUserInfoBean;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.BaseBean2;
import com.norbenor.net.bean.UserInfoBean;
import com.norbenor.utils.AES;

import io.reactivex.Flowable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ApiR extends BaseRepository {

    public static Flowable appUserVercodeLogin(String phone, String vercode) {
        // Phone and vercode are sent unencrypted through the first client.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).appUserVercodeLogin(phone, vercode));
    }

    //请求微信基础服务获取token接口
    public static Flowable wxEmpower(RequestBody questBean) {
        // The body is built by the caller (ApiVM.wxEmpower builds a JSON object) and sent as is
        // through the second client.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance2().getService2(ApiService.class).wxEmpower(questBean));
    }

    //登录token接口
    public static Flowable appUserVercodeLogin2(RequestBody questBean) {
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance2().getService2(ApiService.class).appUserVercodeLogin2(questBean));
    }

    public static Flowable judgeImei(String uid) {
        // Only the uid is encrypted before the call.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).judgeImei(AES.encryptAES(uid)));
    }


    public static void judgeImei(String uid, HttpCallBack<BaseBean2<String>> callBack) {
        // Delegates to the Flowable overload, so encryption and schedulers are applied there once,
        // and then the callback is attached.
        RxSchedulerUtils.applySchedulersCallBack(judgeImei(uid), callBack);
    }

    public static Flowable appUserPhoneLogin(String phone, String pwd) {
        // Both phone and pwd are sent as given, with no AES step.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).appUserPhoneLogin(phone, pwd));
    }

    public static Flowable register(RequestBody registerQuestBean) {
        // Uses the second client with a ready-made JSON body from ApiVM.register.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance2().getService2(ApiService.class).register(registerQuestBean));
    }

    public static Flowable editUserInfo(String appUserId, String icon, String nickName, String sex) {
        // Only appUserId is encrypted; icon, nickName and sex are sent as plain values.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).editUserInfo(AES.encryptAES(appUserId), icon, nickName, sex));
    }


    public static Flowable thridPartyRegister(String openId, String phone, String type, String vercode, String icon, String nickName, String sex) {
        // Only openId is encrypted; the other six arguments are sent as given.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).thridPartyRegister(AES.encryptAES(openId), phone, type, vercode, icon, nickName, sex));
    }

    public static Flowable getAndroidlist() {
        // Takes no parameters, so there is nothing to encrypt.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).getAndroidlist());
    }

    //获取阿里支付信息
    public static Flowable getAliOrderInfo(String appUserId, String vipId) {
        // Both appUserId and vipId are encrypted, each on its own.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).getAliOrderInfo(AES.encryptAES(appUserId), AES.encryptAES(vipId)));
    }

    //获取微信支付信息
    public static Flowable getWechatOrderInfo(String appUserId, String vipId) {
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).getWechatOrderInfo(AES.encryptAES(appUserId), AES.encryptAES(vipId)));
    }


    public static Flowable checkOrderInfo(String appUserId, String outTradeNo) {
        // Both arguments are encrypted separately before the endpoint is called.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class)
                .checkOrderInfo(AES.encryptAES(appUserId),
                        AES.encryptAES(outTradeNo)));
    }

    //检查订单支付状态
    public static void checkOrderInfo(String appUserId, String outTradeNo, HttpCallBack<BaseBean2<String>> callBack) {
        // Reuses the Flowable overload above, so the AES step is not repeated here.
        RxSchedulerUtils.applySchedulersCallBack(checkOrderInfo(appUserId, outTradeNo), callBack);
    }

    public static void thridPartyRegister(String openId, String phone, String type, String vercode, String icon, String nickName, String sex, HttpCallBack<BaseBean2<AppUserInfoBean>> callBack) {
        RxSchedulerUtils.applySchedulersCallBack(thridPartyRegister(openId, phone, type, vercode, icon, nickName, sex), callBack);
    }

    public static Flowable getAppUserInfo(String uid) {
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).getAppUserInfo(AES.encryptAES(uid)));
    }


    public static void getAppUserInfo2(HttpCallBack<BaseBean<UserInfoBean>> callBack) {
        // Sends no user id, so the second client must identify the user by itself; applySchedulers
        // is applied inline because no Flowable overload exists.
        RxSchedulerUtils.applySchedulersCallBack(RxSchedulerUtils.applySchedulers(HttpService.getInstance2().getService2(ApiService.class).getAppUserInfo2()), callBack);
    }

    //获取用户信息
    public static void getAppUserToken(HttpCallBack<BaseBean<UserInfoBean>> callBack) {
        // Same shape as getAppUserInfo2 but calls getAppUserToken; both fill a
        // BaseBean<UserInfoBean> callback.
        RxSchedulerUtils.applySchedulersCallBack(RxSchedulerUtils.applySchedulers(HttpService.getInstance2().getService2(ApiService.class).getAppUserToken()), callBack);
    }


    public static void getAppUserInfo(String appUserId, HttpCallBack<BaseBean<AppUserInfoBean>> callBack) {
        // Unlike getAppUserInfo2, this goes through the first client with an encrypted id.
        RxSchedulerUtils.applySchedulersCallBack(getAppUserInfo(appUserId), callBack);
    }

    public static Flowable sendShortMessage(String phone, String type) {
        // Sends phone and type through the first client.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).sendShortMessage(phone, type));
    }
    //获取验证码
    public static Flowable sendShortMessage2(String phone) {
        // Takes only the phone and goes through the second client.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance2().getService2(ApiService.class).sendShortMessage2(phone));
    }
    //第三方登录
    public static Flowable thirdPartyLogin(String openid, String type) {
        // Only openid is encrypted; type is sent as given.
        return RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).thirdPartyLogin(AES.encryptAES(openid), type));
    }

    public static Flowable uploadAppUserIcon(String uid, File file) {
        // The file is streamed as the multipart part named "file" with content type image/jpeg,
        // whatever its real format.
        RequestBody requestFile =
                RequestBody.create(
                        file
                        , MediaType.parse("image/jpeg")
                );

// MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body3 =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        // The uid is encrypted and then sent as its own text/plain body next to the file part.
        String s = AES.encryptAES(uid);
        RequestBody body1 = RequestBody.create(MediaType.parse("text/plain"), s);

        Flowable flowable = RxSchedulerUtils.applySchedulers(HttpService.getInstance().getService(ApiService.class).uploadAppUserIcon(body1, body3));
        return flowable;
    }

}
