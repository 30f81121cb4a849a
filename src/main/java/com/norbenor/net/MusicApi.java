/*
 * Static helpers that wrap each server endpoint in one call: they gather the caller's arguments
 * into request parameters and hand them to the shared NewYRequest singleton, and the result comes
 * back only through the supplied callback. Query-style calls build a HashMap through
 * HttpMap.getMap, whose anonymous Action fills in the endpoint's keys before the map is passed to
 * get, post or delete. Body-style calls build a JSON string, using JSONObject, Gson or plain
 * concatenation, and send it with postJson or putJson. The class holds no state of its own; some
 * methods read the current app user id from UserManager or the device uuid from MyApplication at
 * the moment they are called.
 */
package com.norbenor.net;

import android.content.Context;

import com.norbenor.manager.UserManager;
import com.norbenor.net.api.Api2;
import com.norbenor.net.bean.BannerListBean;
import com.norbenor.net.bean.BaseBean;
import com.norbenor.net.bean.BaseBean2;
import com.norbenor.net.bean.BaseListBean;
import com.norbenor.net.bean.ExchangeBean;
import com.norbenor.net.bean.HotListBean;
import com.norbenor.net.bean.IntegralListBean;
import com.norbenor.net.bean.MainInfoBean;
import com.norbenor.net.bean.NewSearchVideoBean2;
import com.norbenor.net.bean.ProtocolListBean;
import com.norbenor.net.bean.RequestListBean;
import com.norbenor.net.bean.SearchMusicBean;
import com.norbenor.net.bean.SearchPuBean;
import com.norbenor.net.bean.SearchVideoBean;
import com.norbenor.net.bean.UserInfoResponse;
import com.norbenor.net.bean.VersionBean;
import com.norbenor.net.bean.VideoAlbumDetailsBean;
import com.norbenor.net.bean.VideoAlbumListBean;
import com.norbenor.net.bean.VideoAllAlbumListBean;
import com.norbenor.net.bean.VideoListBean;
import com.norbenor.net2.CallBack;
import com.norbenor.net2.HttpMap;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.net2.NewYRequest;
import com.norbenor.ui.dialog.MyRequestAddDialog;
import com.norbenor.utils.StringUtils;
import com.example.huoying.MyApplication;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields or constructor logic; all members are public static, so callers never need an
 * instance.
 */
public class MusicApi {
    /**
     * 搜索音乐
     */
    public static void searchMusic(Context context, final String text, final String pageNum, IHttpCallBack<SearchMusicBean> callBack) {
        // getMap starts a map of the NORMAL type and then runs addParams on it; text and pageNum
        // are final because the anonymous Action captures them.
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("keyword", text);
                map.put("page", pageNum);
            }
        });
        // Sends a GET to Api2.searchMusic with SearchMusicBean.class as the response type and the
        // text "搜索中..." as the final argument.
        NewYRequest.getInstance().get(context, Api2.searchMusic, SearchMusicBean.class, map, callBack, "搜索中...");
    }

    /**
     * 搜索伴奏
     */
    public static void searchBanZouMusic(Context context, final String text, final String pageNum, IHttpCallBack<SearchMusicBean> callBack) {
        // Builds the same keyword and page keys as searchMusic, so the two calls differ only in
        // endpoint.
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("keyword", text);
                map.put("page", pageNum);
            }
        });
        NewYRequest.getInstance().get(context, Api2.searchBanZouMusic, SearchMusicBean.class, map, callBack, "搜索中...");
    }

    /**
     * 搜索谱
     */
    public static void searchPu(Context context, final String text, final String pageNum, IHttpCallBack<SearchPuBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // This endpoint takes qupu_key and pageNum rather than keyword and page, so the
                // keys must not be unified with the music searches.
                map.put("qupu_key", text);
                map.put("pageNum", pageNum);
            }
        });
        NewYRequest.getInstance().get(context, Api2.searchQupu, SearchPuBean.class, map, callBack, "搜索中...");
    }

    /**
     * 搜索视频
     */
    public static void searchVideo(Context context, final String text, final String pageNum, IHttpCallBack<NewSearchVideoBean2> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("name", text);
                map.put("pageNum", pageNum);
                // Page size is fixed at 30 and sort order at ascending; only the name and the page
                // number come from the caller.
                map.put("pageSize", "30");
                map.put("isAsc", "asc");
            }
        });
        NewYRequest.getInstance().get(context, Api2.searchVideo2, NewSearchVideoBean2.class, map, callBack, "搜索中...");
    }

    /**
     * 搜索
     */
    public static void searchVideo2(Context context, final String text, final String pageNum, IHttpCallBack<SearchVideoBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // Search text goes under video_key, and the request goes to Api2.getTrainList
                // rather than a search endpoint.
                map.put("video_key", text);
                map.put("pageNum", pageNum);
            }
        });
        NewYRequest.getInstance().get(context, Api2.getTrainList, SearchVideoBean.class, map, callBack, "搜索中...");
    }

    /**
     * 热门视频列表
     */
    public static void getHotListVideo(Context context, final String pageNum, IHttpCallBack<HotListBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // Only the page number is sent; this call uses the get overload that has no
                // trailing text argument.
                map.put("pageNum", pageNum);
            }
        });
        NewYRequest.getInstance().get(context, Api2.getHotList, HotListBean.class, map, callBack);
    }

    /**
     * 最新视频列表
     */
    public static void getNewListVideo(Context context, final String pageNum, IHttpCallBack<HotListBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // Same parameters and response type as getHotListVideo; only the endpoint differs.
                map.put("pageNum", pageNum);
            }
        });
        NewYRequest.getInstance().get(context, Api2.getNewList, HotListBean.class, map, callBack);
    }

    /**
     * 获取视频集合
     */
    public static void getAllVideoAlbumInfo(Context context, final int pageNum, IHttpCallBack<VideoAllAlbumListBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("pageSize", "30");
                // The int page is turned into a string by appending "", so a page of 2 is sent as
                // "2".
                map.put("pageNum", pageNum + "");
            }
        });
        NewYRequest.getInstance().get(context, Api2.videlTypeVideo2, VideoAllAlbumListBean.class, map, callBack, "搜索中...");
    }

    /**
     * 查询过期时间
     */
    public static void selectExpire(Context context, final String typeId, IHttpCallBack<BaseBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // typeId is already a String; appending "" turns a null typeId into the literal
                // text "null" instead of leaving the value null.
                map.put("typeId", typeId + "");
            }
        });
        NewYRequest.getInstance().get(context, Api2.selectExpire, BaseBean.class, map, callBack, "查询中...");
    }

    /**
     * 兑换
     */
    public static void exChange(Context context, String imei, String coupons, CallBack<BaseBean> callBack) {
        // The keys are literals, so if put throws, the catch only prints the trace and the body is
        // still sent with the fields added before the failure.
        JSONObject object = new JSONObject();
        try {
            object.put("imei", imei);
            object.put("code", coupons);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Body calls report through CallBack rather than IHttpCallBack, so callers of this group
        // need the other callback type.
        NewYRequest.getInstance().postJson(context, Api2.userCode, object.toString(), BaseBean.class, callBack);
    }

    /**
     * 绑定IMEI
     */
    public static void bindIMEI(Context context, String imeiCode, CallBack<BaseBean> callBack) {
        JSONObject object = new JSONObject();
        try {
            // The key is imeiCode here, whereas exChange sends the same kind of value under imei.
            object.put("imeiCode", imeiCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NewYRequest.getInstance().postJson(context, Api2.bindIMEI, object.toString(), BaseBean.class, callBack);
    }

    /**
     * 用户反馈
     */
    public static void feedback(Context context, final String appUserId, final String content, final String contact, IHttpCallBack<BaseBean<ExchangeBean>> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("content", content);
                map.put("contact", contact);
                // All three feedback fields go into the parameter map; none of them are placed in
                // a JSON body.
                map.put("appUserId", appUserId);

            }
        });
        // Uses post with the map and null where the GET calls pass a bean class.
        NewYRequest.getInstance().post(context, Api2.feedback, null, map, callBack, "发送中...");
    }

    /**
     * 获取视频
     */
    public static void getVideoDetail(Context context, final String video_type, final int pageNum, IHttpCallBack<VideoListBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // The caller's video type and page are sent to Api2.searchVideo, with pageNum
                // turned into a string.
                map.put("video_type", video_type);
                map.put("pageNum", pageNum + "");
            }
        });
        NewYRequest.getInstance().get(context, Api2.searchVideo, VideoListBean.class, map, callBack, "加载中...");
    }

    /**
     * 获取视频详情
     */
    public static void getVideoDetail_new(Context context, final String typeId, final int pageNum, final String musicName, IHttpCallBack<VideoAlbumDetailsBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("typeId", typeId);
                // Looking up by name and paging are exclusive: with musicName "abc" the map gets
                // musicName and no page keys; with an empty name and pageNum 3 it gets pageNum "3"
                // and pageSize "30".
                if (!StringUtils.isEmpty(musicName))
                    map.put("musicName", musicName);
                else {
                    map.put("pageNum", pageNum + "");
                    map.put("pageSize", "30");
                }
                // Sorting is always by createTime and then musicId, descending, whichever branch
                // above ran.
                map.put("orderByColumn", "createTime,musicId");
                map.put("isAsc", "desc");
            }
        });
        NewYRequest.getInstance().get(context, Api2.videoInfoVideo2, VideoAlbumDetailsBean.class, map, callBack, "加载中...");
    }

    /**
     * 轮播图列表
     */
    public static void getBannerList(Context context, IHttpCallBack<BannerListBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {

            }
        });
        NewYRequest.getInstance().get(context, Api2.bannerList, null, map, callBack, "加载中...");
    }

    /**
     * 上报下载数量
     */
    public static void recordDownload(Context context, String musicId, IHttpCallBack<BaseBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
            }
        });
        // The music id is appended directly to the endpoint path instead of being sent as a
        // parameter; the map itself stays empty.
        NewYRequest.getInstance().get(context, Api2.recordDownload + musicId, BaseBean.class, map, callBack, "加载中...");
    }

    /**
     * 获取最新的Apk版本
     */
    public static void getLastVersion(Context context, IHttpCallBack<BaseListBean<VersionBean>> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // videoType is fixed at "1"; callers cannot choose another value.
                map.put("videoType", "1");
            }
        });
        NewYRequest.getInstance().get(context, Api2.getLastVersion, null, map, callBack, "加载中...");
    }

    /**
     * 获取最新的Apk版本
     */
    public static void getNewVersion(Context context, IHttpCallBack<BaseBean<VersionBean>> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {

            }
        });
        // No parameters are sent, and the callback expects a single BaseBean, unlike the list type
        // used by getLastVersion.
        NewYRequest.getInstance().get(context, Api2.getNewVersion, null, map, callBack, "加载中...");
    }

    /**
     * 注销用户
     */
    public static void deleteUser(Context context, String userId, IHttpCallBack<BaseBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
            }
        });
        // Issues a DELETE with the user id appended to the Api2.deleteUser path.
        NewYRequest.getInstance().delete(context, Api2.deleteUser + userId, null, map, callBack, "执行中...");
    }

    /**
     * 获取积分
     */
    public static void integral(Context context, CallBack<BaseBean> callBack) {
        JSONObject object = new JSONObject();
        try {
            // The user id is read from UserManager when the call runs, and score is always sent as
            // the string "0".
            object.put("userId", UserManager.getInstance().getAppUserId());
            object.put("score", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NewYRequest.getInstance().postJson(context, Api2.integral, object.toString(), BaseBean.class, callBack);
    }

    /**
     * 获取积分列表
     */
    public static void integralList(Context context, IHttpCallBack<IntegralListBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // Always asks for the first page of 10 entries with type "0"; there is no paging
                // argument.
                map.put("pageSize", "10");
                map.put("pageNum", "1");
                map.put("type", "0");
            }
        });
        NewYRequest.getInstance().get(context, Api2.integralList, null, map, callBack, "加载中...");
    }

    /**
     * 获取微信openid
     */
    public static void getOpenId(Context context, String code, CallBack<BaseBean> callBack) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            // clientId and grantType are constants; only the code comes from the caller.
            object.put("clientId", "YOUR_CLIENT_ID");
            object.put("grantType", "password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NewYRequest.getInstance().postJson(context, Api2.getOpenid, object.toString(), BaseBean.class, callBack);
    }

    /**
     * 微信绑定
     */
    public static void wxBind(Context context, String openId, CallBack<BaseBean> callBack) {
        JSONObject object = new JSONObject();
        try {
            // The caller's openId goes under the lower-case key openid, matching getOpenId's
            // counterpart calls.
            object.put("openid", openId);
            object.put("wxNickName", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NewYRequest.getInstance().postJson(context, Api2.wxBind, object.toString(), BaseBean.class, callBack);
    }

    /**
     * 微信解绑
     */
    public static void deleteWx(Context context, String openId, IHttpCallBack<BaseBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // openId is not declared final but is never reassigned, which lets the anonymous
                // Action capture it; a null value is sent as "null".
                map.put("openid", openId + "");
            }
        });
        NewYRequest.getInstance().delete(context, Api2.deleteWx, null, map, callBack, "执行中...");
    }

    /**
     * 微信授权
     */
    public static void wxEmpower(Context context, String openId, IHttpCallBack<BaseBean<UserInfoResponse>> callBack) {
        JSONObject object = new JSONObject();
        try {
            object.put("openid", openId);
            object.put("clientId", "YOUR_CLIENT_ID");
            object.put("grantType", "password");
            // The imei field takes MyApplication's uuid at call time rather than a value passed in
            // by the caller.
            object.put("imei", MyApplication.getInstance().getUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This postJson overload receives false as its final argument and null in place of a bean
        // class, with an IHttpCallBack instead of a CallBack.
        NewYRequest.getInstance().postJson(context, Api2.wxEmpower, object.toString(), null, callBack, false);
    }

    /**
     * 获取协议列表
     */
    public static void protocolList(Context context, IHttpCallBack<ProtocolListBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
            }
        });
        // Passes an empty string as the final argument, unlike most GET calls here, which pass
        // non-empty text.
        NewYRequest.getInstance().get(context, Api2.protocolList, null, map, callBack, "");
    }

    /**
     * 获取下载路由
     */
    public static void getDownloadUrl(Context context, String musicId, IHttpCallBack<BaseBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
            }
        });
        // Like recordDownload, the music id becomes part of the endpoint path and the map stays
        // empty.
        NewYRequest.getInstance().get(context, Api2.getDownloadUrl + musicId, null, map, callBack, "");
    }

    /**
     * 获取最新的Apk版本
     */
    public static void getLastVersion2(Context context, IHttpCallBack<BaseListBean<VersionBean>> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("videoType", "1");
            }
        });
        // Sends the same request as getLastVersion but uses the overload with no trailing text
        // argument.
        NewYRequest.getInstance().get(context, Api2.getLastVersion, null, map, callBack);
    }

    /**
     * 添加求助
     */
    public static void getRequestAdd(Context context, MyRequestAddDialog.RequestJsonBean jsonBean, CallBack<BaseBean> callBack) {
        // Gson serializes the RequestJsonBean's fields into the JSON body, so field names on that
        // bean set the keys the server receives.
        String s = new Gson().toJson(jsonBean);
        NewYRequest.getInstance().postJson(context, Api2.getRequestAdd2, s, BaseBean.class, callBack);
    }

    /**
     * 我的求助列表
     */
    public static void getMyRequestList(Context context, int page, IHttpCallBack<BaseListBean<RequestListBean.RowsDTO>> callBack) {
        // One of the few calls that asks HttpMap for the SIGN map type instead of NORMAL.
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.SIGN, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("pageNum", page + "");
            }
        });
        NewYRequest.getInstance().get(context, Api2.getMyRequestList2, null, map, callBack, "加载中...");
    }

    /**
     * 点赞求助
     */
    public static void addSeekQuPraise(Context context, String id, CallBack<BaseBean> callBack) {
        // The id is concatenated without quotes, so an id of "42" produces the body {
        // "helpId":42}, with the id sent as a raw JSON value.
        String s = "{" +
                "    \"helpId\":" + id +
                "}";
        // Unlike the other body calls, this one is sent with putJson.
        NewYRequest.getInstance().putJson(context, Api2.addSeekQuPraise2, s, BaseBean.class, callBack);
    }

    /**
     * 求助列表
     */
    public static void getRequestList2(Context context, int page, String type, IHttpCallBack<RequestListBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("pageNum", page + "");
                // Page size is fixed at 30; the caller's int page is sent as a string.
                map.put("pageSize", "30");
            }
        });
        // type must be non-null; only an exact "new" selects getRequestNewList, and any other
        // value goes to getRequestList2.
        if (type.equals("new")) {
            NewYRequest.getInstance().get(context, Api2.getRequestNewList, null, map, callBack, "加载中...");
        } else
            NewYRequest.getInstance().get(context, Api2.getRequestList2, null, map, callBack, "加载中...");
    }

    /**
     * 我的界面信息
     */
    public static void getMaininfo(Context context, IHttpCallBack<BaseListBean<MainInfoBean>> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
            }
        });
        // No parameters and no trailing text argument; the callback expects a list of
        // MainInfoBean.
        NewYRequest.getInstance().get(context, Api2.getMaininfo2, null, map, callBack);
    }


    /**
     * 获取视频集合
     */
    public static void getAllVideoAlbumInfo_new(Context context, String type, IHttpCallBack<VideoAlbumListBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // Uses endpoint videlTypeVideo with a videoType key, whereas getAllVideoAlbumInfo
                // uses videlTypeVideo2 with page parameters.
                map.put("videoType", type);
            }
        });
        NewYRequest.getInstance().get(context, Api2.videlTypeVideo, VideoAlbumListBean.class, map, callBack, "搜索中...");
    }

    /**
     * 获取用户的视频类型
     */
    public static void getUserVideoType(Context context, IHttpCallBack<VideoAlbumListBean> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.NORMAL, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
            }
        });
        // Sends no parameters of its own; any user context comes only from what getMap adds for
        // NORMAL.
        NewYRequest.getInstance().get(context, Api2.getUserVideoType, VideoAlbumListBean.class, map, callBack, "搜索中...");
    }


    /**
     * 查询用户的指定视频类型
     */
    public static void userCheckVideoType(Context context, String typeid, IHttpCallBack<BaseBean2<String>> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.SIGN, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                // Uses a SIGN map; the user id comes from UserManager, and the caller supplies
                // only the video type id.
                map.put("appUserId", UserManager.getInstance().getAppUserId());
                map.put("videoTypeId", typeid);
            }
        });
        NewYRequest.getInstance().get(context, Api2.userCheckVideoType, null, map, callBack, "正在查询...");
    }

    /**
     * 通过兑换码获取视频类型
     */
    public static void userBuyVideoType(Context context, String typeid, IHttpCallBack<BaseBean<ExchangeBean>> callBack) {
        HashMap<String, String> map = HttpMap.getMap(HttpMap.MapType.SIGN, new HttpMap.Action() {
            @Override
            public void addParams(HashMap<String, String> map) {
                map.put("appUserId", UserManager.getInstance().getAppUserId());
                // The typeid argument is sent under the coupons key, together with the current app
                // user id.
                map.put("coupons", typeid);
            }
        });
        NewYRequest.getInstance().get(context, Api2.userBuyVideoType, null, map, callBack, "正在查询...");
    }
}
