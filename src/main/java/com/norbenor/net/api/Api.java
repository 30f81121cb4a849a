/*
 * Paths of the account and payment endpoints, used as Retrofit annotation values and resolved
 * against the client's base URL. Under Retrofit's rules, a path starting with "/" replaces the
 * base URL's path, while one without it is appended to the base path.
 */
package com.norbenor.net.api;

public class Api {
  public static final String register = "/api/base/appUser/register";//注册用户
  /**
   * No leading slash, so unlike the "/api/base/..." entries this is resolved relative to the base
   * URL's path, with "prod-api" as its first segment.
   */
  public static final String register2 ="prod-api/auth/appRegister";//注册用户
  public static final String appUserPhoneLogin = "/api/base/appUser/appUserPhoneLogin";//密码登录
  public static final String appUserVercodeLogin = "/api/base/appUser/appUserVercodeLogin";//验证码登录
  public static final String appUserVercodeLogin2 = "prod-api/auth/appLoginNew";//验证码登录
  public static final String sendShortMessage="/api/base/appUser/sendShortMessage";//获取验证码
  public static final String sendShortMessage2="prod-api/resource/sms/code";//获取验证码
  public static final String thirdPartyLogin = "/api/base/appUser/thirdPartyLogin";//第三方登录
  public static final String judgeImei = "/api/base/appUser/judgeImei";//判断设备是否有机器码
  public static final String getAppUserInfo = "/api/base/appUser/getAppUserInfo";//获取用户信息
  public static final String getAppUserInfo2 = "prod-api/api/appUser/getUserInfo";//获取用户信息
  public static final String getWechatOrderInfo = "/api/base/vip/getWechatOrderInfo";//微信支付
  public static final String getAliOrderInfo = "/api/base/vip/getAliOrderInfo";//支付宝支付
  public static final String checkOrderInfo = "/api/base/vip/checkOrderInfo";//查看是否支付成功
  public static final String getAndroidlist = "/api/base/vip/getAndroidlist";//查看会员价格
  public static final String editUserInfo = "/api/base/appUser/editUserInfo";//编辑用户信息
  public static final String wxEmpower = "prod-api/auth/wxEmpower";//微信登录授权
  public static final String uploadAppUserIcon = "/api/base/appUser/uploadAppUserIcon";//头像上传
  public static final String thridPartyRegister = "/api/base/appUser/thridPartyRegister";//第三方注册
  /**
   * Also relative to the base path; the only entry without a trailing comment.
   */
  public static final String getAppUserToken = "prod-api/auth/isLogin";
}
