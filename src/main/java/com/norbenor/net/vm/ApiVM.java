/*
 * View-model layer that turns each ApiR call into a YLiveData through RxViewModel.getLiveData. The
 * declared YLiveData type parameter is what tells callers which response bean to expect, because
 * the Flowables from ApiR are raw. Most methods pass their arguments straight through, and any AES
 * step happens inside ApiR. appUserVercodeLogin2, wxEmpower and register instead build a Gson
 * JsonObject with fixed clientId and grantType "password" fields, serialize it with toString and
 * send it as an application/json RequestBody. Each call starts a new request and returns a new
 * YLiveData.
 */
package com.norbenor.net.vm;

import com.norbenor.base.RxViewModel;
import com.norbenor.base.YLiveData;
import com.norbenor.net.bean.AppUserInfoBean;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.BaseBean2;
import com.norbenor.net.bean.BaseStringBean;
import com.norbenor.net.bean.PayOrderBean;
import com.norbenor.net.bean.UserInfoResponse;
import com.norbenor.net.bean.VipListBean;
import com.norbenor.net.repository.ApiR;
import com.example.huoying.MyApplication;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApiVM extends RxViewModel<ApiR> {
    public YLiveData<BaseBean2<AppUserInfoBean>> appUserVercodeLogin(String phone, String vercode) {
        return getLiveData(ApiR.appUserVercodeLogin(phone, vercode));
    }

    /**
     * Builds a JSON body such as
     * {"username":"u","password":"p","clientId":...,"grantType":"password","imei":...}, and the
     * JSON login endpoint then goes through ApiR's second client.
     */
    public YLiveData<BaseBean<UserInfoResponse>> appUserVercodeLogin2(String username, String password) {
        JsonObject jsonObject2 = new JsonObject();
        jsonObject2.addProperty("username", username);
        jsonObject2.addProperty("password", password);
        jsonObject2.addProperty("clientId", "YOUR_CLIENT_ID");
        jsonObject2.addProperty("grantType", "password");
        // The imei is read from the application singleton at call time, so MyApplication must be
        // initialized before this runs.
        jsonObject2.addProperty("imei", MyApplication.getInstance().getUuid());
        MediaType JSON = MediaType.parse("application/json");
        RequestBody jsonBody2 = RequestBody.create(JSON, jsonObject2.toString());
        return getLiveData(ApiR.appUserVercodeLogin2(jsonBody2));
    }


    /**
     * Sends openid with the same client fields but, unlike appUserVercodeLogin2, no imei.
     */
    public YLiveData<BaseBean<UserInfoResponse>> wxEmpower(String openId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("openid", openId);
        jsonObject.addProperty("clientId", "YOUR_CLIENT_ID");
        jsonObject.addProperty("grantType", "password");

        MediaType JSON = MediaType.parse("application/json");
        RequestBody jsonBody = RequestBody.create(JSON, jsonObject.toString());

        return getLiveData(ApiR.wxEmpower(jsonBody));
    }

    public YLiveData<BaseBean2<String>> judgeImei(String uid) {
        return getLiveData(ApiR.judgeImei(uid));
    }

    public YLiveData<BaseBean2<AppUserInfoBean>> appUserPhoneLogin(String phone, String pwd) {
        return getLiveData(ApiR.appUserPhoneLogin(phone, pwd));
    }

    /**
     * The register body carries username, phonenumber, code and password plus the fixed client
     * fields.
     */
    public YLiveData<BaseStringBean> register(String username, String phonenumber, String code, String password) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("phonenumber", phonenumber);
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("clientId", "YOUR_CLIENT_ID");
        jsonObject.addProperty("grantType", "password");
        // The openid key is always present with an empty value, not left out of the JSON.
        jsonObject.addProperty("openid", "");
        MediaType JSON = MediaType.parse("application/json");
        RequestBody jsonBody = RequestBody.create(JSON, jsonObject.toString());
        return getLiveData(ApiR.register(jsonBody));
    }

    public YLiveData<BaseBean2<String>> editUserInfo(String appUserId, String icon, String nickName, String sex) {
        // The appUserId is encrypted inside ApiR, not here.
        return getLiveData(ApiR.editUserInfo(appUserId, icon, nickName, sex));
    }

    public YLiveData<BaseBean2<AppUserInfoBean>> thridPartyRegister(String openId, String phone, String type, String vercode, String icon, String nickName, String sex) {
        return getLiveData(ApiR.thridPartyRegister(openId, phone, type, vercode, icon, nickName, sex));
    }

    public YLiveData<BaseBean<AppUserInfoBean>> getAppUserInfo(String uid) {
        return getLiveData(ApiR.getAppUserInfo(uid));
    }



    public YLiveData<BaseStringBean> sendShortMessage(String phone, String type) {
        return getLiveData(ApiR.sendShortMessage(phone, type));
    }

    public YLiveData<BaseStringBean> sendShortMessage2(String phone) {
        return getLiveData(ApiR.sendShortMessage2(phone));
    }

    public YLiveData<BaseBean2<String>> uploadAppUserIcon(String uid, File file) {
        // The multipart body (file plus encrypted uid) is assembled in ApiR.uploadAppUserIcon.
        return getLiveData(ApiR.uploadAppUserIcon(uid, file));
    }

    public YLiveData<BaseBean<List<VipListBean>>> getAndroidlist() {
        // The declared type fixes the payload as a list of VipListBean; getLiveData itself does
        // not check it.
        YLiveData<BaseBean<List<VipListBean>>> listYLiveData = getLiveData(ApiR.getAndroidlist());
        return listYLiveData;
    }


    //获取支付宝信息
    public YLiveData<BaseBean<PayOrderBean>> getAliOrderInfo(String appUserId, String vipId) {
        // The Alipay order info is typed as BaseBean, while the WeChat variant below uses
        // BaseBean2.
        YLiveData<BaseBean<PayOrderBean>> listYLiveData = getLiveData(ApiR.getAliOrderInfo(appUserId, vipId));
        return listYLiveData;
    }
    //获取微信信息

    public YLiveData<BaseBean2<PayOrderBean>> getWechatOrderInfo(String appUserId, String vipId) {
        // The WeChat order payload is declared in the BaseBean2 envelope, unlike getAliOrderInfo.
        YLiveData<BaseBean2<PayOrderBean>> listYLiveData = getLiveData(ApiR.getWechatOrderInfo(appUserId, vipId));
        return listYLiveData;
    }

    public YLiveData<BaseBean2<String>> checkOrderInfo(String appUserId, String outTradeNo) {
        // Both ids are encrypted in ApiR before the request.
        return getLiveData(ApiR.checkOrderInfo(appUserId, outTradeNo));
    }


    public YLiveData<BaseBean2<AppUserInfoBean>> thirdPartyLogin(String openid, String type) {
        // Only openid is encrypted, in ApiR.
        return getLiveData(ApiR.thirdPartyLogin(openid, type));
    }

}
