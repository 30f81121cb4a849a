/*
 * Retrofit service interface whose methods map to the account, login and payment endpoints, with
 * paths taken from Api. Each method returns an RxJava Flowable, which Retrofit's adapter runs as
 * an HTTP request once it is subscribed. Replies are decoded into the BaseBean, BaseBean2 or
 * BaseStringBean wrappers. Some methods are marked with AesEncry.
 */
package com.norbenor.net.api;

import com.norbenor.annotations.AesEncry;
import com.norbenor.net.bean.AppUserInfoBean;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.BaseBean2;
import com.norbenor.net.bean.BaseStringBean;
import com.norbenor.net.bean.PayOrderBean;
import com.norbenor.net.bean.UserInfoBean;
import com.norbenor.net.bean.UserInfoResponse;
import com.norbenor.net.bean.VipListBean;

import io.reactivex.Flowable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * The wire field names are what the server sees: the parameter name is sent as "phone" and
     * sign as "password".
     */
    @AesEncry
    @FormUrlEncoded
    @POST(Api.appUserPhoneLogin)
    Flowable<BaseBean2<AppUserInfoBean>> appUserPhoneLogin(@Field("phone") String name, @Field("password") String sign);
    @AesEncry
    @FormUrlEncoded
    @POST(Api.appUserVercodeLogin)
    Flowable<BaseBean2<AppUserInfoBean>> appUserVercodeLogin(@Field("phone") String name, @Field("vercode") String vercode);
    /**
     * Takes a caller-built body instead of fields, so the content type and encoding are decided by
     * the caller.
     */
    @AesEncry
    @POST(Api.appUserVercodeLogin2)
    Flowable<BaseBean<UserInfoResponse>> appUserVercodeLogin2(@Body RequestBody map);

    /**
     * Relative Api.wxEmpower path; Api2 holds an absolute form of the same endpoint.
     */
    @POST(Api.wxEmpower)//微信登录
    Flowable<BaseBean<UserInfoResponse>> wxEmpower(@Body RequestBody map);
    /**
     * Method name and path differ: this calls the register2 endpoint.
     */
    @POST(Api.register2)
    Flowable<BaseStringBean> register(@Body RequestBody map);
    @GET(Api.sendShortMessage)
    Flowable<BaseStringBean> sendShortMessage(@Query("phone") String phone,@Query("type") String type);
    /**
     * New-server variant; the parameter is named "phonenumber" and there is no type argument.
     */
    @GET(Api.sendShortMessage2)
    Flowable<BaseStringBean> sendShortMessage2(@Query("phonenumber") String phonenumber);
    @GET(Api.thirdPartyLogin)
    Flowable<BaseBean2<AppUserInfoBean>> thirdPartyLogin(@Query("openId") String openId,@Query("type") String type);
    @GET(Api.judgeImei)
    Flowable<BaseBean2<String>> judgeImei(@Query("appUserId") String appUserId);
    @AesEncry
    @GET(Api.getAppUserInfo)
    Flowable<BaseBean<AppUserInfoBean>> getAppUserInfo(@Query("appUserId") String appUserId);

    @GET(Api.getAppUserInfo2)
    Flowable<BaseBean<UserInfoBean>> getAppUserInfo2();
    @GET(Api.getAppUserToken)
    Flowable<BaseBean<UserInfoBean>> getAppUserToken();
    @GET(Api.getWechatOrderInfo)
    Flowable<BaseBean2<PayOrderBean>> getWechatOrderInfo(@Query("appUserId") String appUserId,@Query("vipId") String vipId);
    /**
     * The Alipay order is decoded as BaseBean while the WeChat order above uses BaseBean2, so
     * their result handling differs.
     */
    @GET(Api.getAliOrderInfo)
    Flowable<BaseBean<PayOrderBean>> getAliOrderInfo(@Query("appUserId") String appUserId,@Query("vipId") String vipId);
    @GET(Api.checkOrderInfo)
    Flowable<BaseBean2<String>> checkOrderInfo(@Query("appUserId") String appUserId,@Query("outTradeNo") String outTradeNo);
    @GET(Api.getAndroidlist)
    Flowable<BaseBean<List<VipListBean>>> getAndroidlist();
    @FormUrlEncoded
    @POST(Api.editUserInfo)
    Flowable<BaseBean2<AppUserInfoBean>> editUserInfo(@Field("appUserId") String appUserId, @Field("icon") String icon, @Field("nickName") String nickName, @Field("sex") String sex);
    /**
     * Sends a multipart request: the user id goes as a plain part and the image as a file part,
     * which the caller builds with its own name and filename.
     */
    @Multipart
    @POST(Api.uploadAppUserIcon)
    Flowable<BaseBean2<String>> uploadAppUserIcon(@Part("appUserId") RequestBody appUserId, @Part MultipartBody.Part icon);
   /**
    * Every registration value, vercode included, goes in the query string of a GET. The parameter
    * name is sent as "phone" and gender as "sex".
    */
   @GET(Api.thridPartyRegister)
   Flowable<BaseBean2<AppUserInfoBean>> thridPartyRegister(@Query("openId") String openId, @Query("phone") String name, @Query("type") String type, @Query("vercode") String vercode, @Query("icon") String icon, @Query("nickName") String nickName, @Query("sex") String gender);

}
