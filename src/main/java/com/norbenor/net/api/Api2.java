/*
 * Builds absolute endpoint URLs by joining one of the two ServerIpUtils base addresses with a
 * path. The first address serves the "api/base/..." paths and the second serves the "prod-api/..."
 * paths. Every field is static final, so each URL is fixed when this class is first loaded. A
 * property change after that point does not reach them. The default bases end in "/", which is why
 * the paths carry no leading slash.
 */
package com.norbenor.net.api;

import com.norbenor.net.ServerIpUtils;

public class Api2 {
    public static final  String searchQupu = ServerIpUtils.getMainIP() + "api/base/qupuDetailInfoManger/list";//搜索曲谱
    /**
     * Same string as searchBanZouMusic below.
     */
    public static final  String searchVideo = ServerIpUtils.getMainIP2() + "prod-api/api/music/reptile";//搜索班综
    public static final  String searchVideo2 = ServerIpUtils.getMainIP2() + "prod-api/api/music/searchMusic";//搜索班综
    public static final  String getVideoAlbumInfo = ServerIpUtils.getMainIP() + "api/base/VideoClassifyManger/list";//获取课程分类信息
    public static final  String videoInfoVideo = ServerIpUtils.getMainIP() + "api/base/videoInfo/list";
    public static final  String videlTypeVideo = ServerIpUtils.getMainIP() + "api/base/videlType/list";//获取课程类型
    public static final  String getUserVideoType = ServerIpUtils.getMainIP() + "api/base/videlType/getUserVideoType";//获取用户的课程类型
    public static final  String videlTypeVideo2 = ServerIpUtils.getMainIP2() + "prod-api/api/musicType/selectList";
    public static final  String videoInfoVideo2 = ServerIpUtils.getMainIP2() + "prod-api/api/music/list";
    /**
     * Trailing slash: the caller appends an identifier to form the request. getDownloadUrl below
     * yields the same prefix.
     */
    public static final  String recordDownload = ServerIpUtils.getMainIP2() + "prod-api/api/music/down/";//上报下载次数
    public static final  String getHotList = ServerIpUtils.getMainIP2() + "prod-api/api/music/getHotList";//获取最热的班综列表
    public static final  String getNewList = ServerIpUtils.getMainIP2() + "prod-api/api/music/getNewList";//获取最新的班综列表
    public static final  String selectExpire = ServerIpUtils.getMainIP2() + "prod-api/api/musicType/selectExpire";//获取到期时间
    public static final  String exchange = ServerIpUtils.getMainIP() + "api/base/coupons/exchange";//兑换码兑换
    public static final  String feedback = ServerIpUtils.getMainIP() + "api/base/feedback";//反馈
    /**
     * Same string as getLastVersion2.
     */
    public static final  String getLastVersion = ServerIpUtils.getMainIP() + "api/base/CmsSysAppUpgrade/list";//App版本更新接口
    public static final  String getNewVersion = ServerIpUtils.getMainIP2() + "prod-api/api/appVersion/getNewVersion";//App版本更新接口
    public static final  String getRequestAdd = ServerIpUtils.getMainIP() + "api/base/pu/add";//用户求谱提交
    public static final  String getMyRequestList = ServerIpUtils.getMainIP() + "api/base/pu/listByUser";//我的求谱列表
    public static final  String getRequestList = ServerIpUtils.getMainIP() + "api/base/pu/list";//求谱列表
    public static final  String getRequestList2 = ServerIpUtils.getMainIP2() + "prod-api/api/musicHelp/getHotList";//求谱列表
    public static final  String getRequestNewList = ServerIpUtils.getMainIP2() + "prod-api/api/musicHelp/getNewList";//最新求助列表
    public static final  String getMyRequestList2 = ServerIpUtils.getMainIP2() + "prod-api/api/musicHelp/getMeHelp";//我的求谱列表
    /**
     * Same URL as addSeekQuPraise2, so the two requests can only differ in method or payload.
     */
    public static final  String getRequestAdd2 = ServerIpUtils.getMainIP2() + "prod-api/api/musicHelp";//用户求谱提交
    public static final  String integral = ServerIpUtils.getMainIP2() + "prod-api/api/integral";//积分兑换班综
    public static final  String integralList = ServerIpUtils.getMainIP2() + "prod-api/api/integral/list";//积分列表
    public static final  String getLastVersion2 = ServerIpUtils.getMainIP() + "api/base/CmsSysAppUpgrade/list";//App版本更新接口
    public static final  String addSeekQuPraise = ServerIpUtils.getMainIP() + "api/base/pu/addSeekQuPraise";//点赞
    public static final  String addSeekQuPraise2 = ServerIpUtils.getMainIP2() + "prod-api/api/musicHelp";//点赞
    public static final  String getMaininfo = ServerIpUtils.getMainIP() + "api/base/notice/getInfo";//获取首页轮播图
    public static final  String getMaininfo2 = ServerIpUtils.getMainIP2() +"prod-api/api/notice/list";//获取首页轮播图
    public static final  String userCheckVideoType = ServerIpUtils.getMainIP() + "api/base/videlType/userCheckVideoType";//查询是否可以购买课程
    public static final  String userBuyVideoType = ServerIpUtils.getMainIP() + "api/base/videlType/userBuyVideoType";//用户购买课程
    public static final  String getTrainList = ServerIpUtils.getMainIP() + "api/base/videoInfo/trainList";//培训列表
    /**
     * Ends with "/", so a value is appended to the path.
     */
    public static final  String searchMusic = ServerIpUtils.getMainIP() + "api/base/music/list/";//搜索九五至尊
    public static final  String searchBanZouMusic = ServerIpUtils.getMainIP2() + "prod-api/api/music/reptile";//搜索班综
    /**
     * Entries from here on join the second base, this prefix and a path that starts with "/". With
     * the default base this gives ".../prod-api/api/...", the same shape as the literal
     * "prod-api/" entries above.
     */
    public static final String BASIC = "prod-api";
    public static final String userCode = ServerIpUtils.getMainIP2()+BASIC+"/api/userCode/userCodeBind";//兑换码
    public static final String bindIMEI = ServerIpUtils.getMainIP2()+BASIC+"/api/imei";//绑定IMEI
    public static final String getOpenid = ServerIpUtils.getMainIP2()+BASIC+"/auth/getOpenid";//获取openid 微信授权
    public static final String wxBind = ServerIpUtils.getMainIP2()+BASIC+"/api/appUser/wxBind";//账号绑定微信
    public static final String deleteWx = ServerIpUtils.getMainIP2()+BASIC+"/api/appUser/deleteWx";//微信取消绑定
    /**
     * Ends in "/" so the caller appends the account identifier.
     */
    public static final String deleteUser = ServerIpUtils.getMainIP2()+BASIC+"/api/appUser/";//注销
    public static final String wxEmpower = ServerIpUtils.getMainIP2()+BASIC+"/auth/wxEmpower";//微信登录授权
    public static final String protocolList = ServerIpUtils.getMainIP2()+BASIC+"/api/agree/list";//隐私协议列表
    public static final String getDownloadUrl = ServerIpUtils.getMainIP2()+BASIC+"/api/music/down/";//下载链接
    public static final String bannerList = ServerIpUtils.getMainIP2()+BASIC+"/api/banner/list";//轮播图列表
}
