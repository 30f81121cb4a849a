/*
 * Keeps a per-user list of VideoAlbumBean entries in a static field mirrored as JSON in MMKV, and
 * answers whether an album id is still valid. The list is loaded lazily from MMKV on the first
 * isLocalVaild call while the field is null; saveCache, called directly or by refreshList after a
 * successful fetch, replaces both memory and storage. clear empties only memory.
 */
package com.norbenor.manager;

import android.text.TextUtils;

import com.norbenor.net.MusicApi;
import com.norbenor.net.bean.VideoAlbumBean;
import com.norbenor.net.bean.VideoAlbumListBean;
import com.norbenor.net2.IHttpCallBack;
import com.norbenor.utils.ListUtils;
import com.norbenor.utils.MmkvManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

public class LocalCacheHelper {

    /**
     * Null means not yet loaded; an empty list counts as loaded, so after clear no reload from
     * MMKV happens.
     */
    private static List<VideoAlbumBean> cacheBeans;

    public static void saveCache(List<VideoAlbumBean> datas){
        cacheBeans = datas;
        saveLocal(datas);
    }

    private static void saveLocal(List<VideoAlbumBean> cacheBeans){
        Gson gson = new Gson();
        String json = gson.toJson(cacheBeans);
        // The key appends the current app user id, so each user's list is stored separately.
        MmkvManager.put("asdf_local" + UserManager.getInstance().getAppUserId(),json);
    }


    private static void loadLocalCache(){
        String s = MmkvManager.get("asdf_local" + UserManager.getInstance().getAppUserId(),"");
        if(!TextUtils.isEmpty(s)){
            cacheBeans = new Gson().fromJson(s, new TypeToken<List<VideoAlbumBean>>() {
            }.getType());
        }
        if(cacheBeans==null){
            cacheBeans = new ArrayList<>();
        }
    }

    /**
     * Uses the first entry whose id equals type. With an empty end time it is valid only when
     * bug_flag is 1; otherwise it is valid only while now is before the parsed end time. No
     * matching id, or only unparsable end times, returns true.
     */
    public static boolean isLocalVaild(String type){
        if(cacheBeans==null){
            loadLocalCache();
        }

        for (VideoAlbumBean cacheBean : cacheBeans) {
            if(TextUtils.equals(type,cacheBean.getId())){
                if (TextUtils.isEmpty(cacheBean.getEnd_time())) {
                    return cacheBean.getBug_flag()==1;
                }
                // Parsed in the device's default time zone.
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sf.parse(cacheBean.getEnd_time());
                    long time = date.getTime();
                    if (System.currentTimeMillis() >= time) {
                        return false;
                    }else{
                        return true;
                    }

                }catch (Exception e){
                    // unparsable end time: keep looking at the remaining entries
                }
            }
        }
        return true;
    }

    /**
     * A failed request, or a list ListUtils.isValid rejects, leaves the cache as it was.
     */
    public static void refreshList(){
        MusicApi.getUserVideoType(null, new IHttpCallBack<VideoAlbumListBean>() {
            @Override
            public void onSuccess(Call call, VideoAlbumListBean videoAlbumListBean) {
                if(ListUtils.isValid(videoAlbumListBean.getData())){
                    saveCache(videoAlbumListBean.getData());
                }
            }

            @Override
            public void onFail(Call call, Exception e) {

            }
        });
    }

    public static void clear() {
        cacheBeans = new ArrayList<>();
    }
}
