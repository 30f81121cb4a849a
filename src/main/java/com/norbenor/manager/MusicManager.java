/*
 * Holds the app's playback queue as a process-wide singleton: a list of arbitrary items, a cursor
 * curIndex moved by next, previous, delete and direct setting, a cycling play mode and a source
 * type from the constants below. The changeClass overloads turn several server response beans into
 * VideoBean items tagged PU_MUSIC.
 */
package com.norbenor.manager;

import android.content.Context;

import com.norbenor.net.api.Api2;
import com.norbenor.net.bean.HotListBean;
import com.norbenor.net.bean.NewSearchVideoBean;
import com.norbenor.net.bean.NewSearchVideoBean2;
import com.norbenor.net.bean.VideoAlbumDetailsBean;
import com.norbenor.net.bean.VideoBean;
import com.norbenor.utils.StringUtils;
import com.norbenor.utils.YToast;
import com.example.huoying.MyApplication;
import com.example.huoying.db.DownloadDBHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicManager {

    /**
     * Source codes stored in musicType and, for converted items, in the VideoBean type.
     */
    public static final int LOC_MUSIC = 1;
    public static final int VIDEO_MUSIC = 2;
    public static final int PU_MUSIC = 3;
    public static final int PXVIDEO_MUSIC = 4;
    public static final int USB_VIDEO = 5;//usb 音乐

    int musicType;

    private volatile static MusicManager manager;


    /**
     * Position of the current item in list; nextItem, preItem and deleteItem keep it in range, but
     * setCurIndex stores any value.
     */
    private int curIndex = 0;

    Context context;

    /**
     * Play mode in 0..2 when advanced by nextPlayType; setPlayType accepts any value.
     */
    int playType = 0;

    /**
     * Holds items of any type; getList returns this same live list, not a copy.
     */
    List<Object> list = new ArrayList<>();
    public MusicManager() {
        context = MyApplication.getInstance();
    }

    /**
     * Double-checked locking on the volatile field creates one shared instance; the public
     * constructor can still create others.
     */
    public static MusicManager getInstance() {
        if (manager == null) {
            synchronized (MusicManager.class) {
                if (manager == null) {
                    manager = new MusicManager();
                }
            }
        }
        return manager;
    }

    public List<Object> getList() {
        return list;
    }

    /**
     * Clears before copying, so passing the list from getList leaves the queue empty. The cursor
     * returns to the first item.
     */
    public void setMusicList( List inlist) {
        list.clear();
        curIndex = 0;
        list.addAll(inlist);
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public int getMusicType() {
        return musicType;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    /**
     * Removes by position; an index outside the list throws. Example: with curIndex 3,
     * deleteItem(1) gives 2, still the same item; deleteItem(3) also gives 2, the item before the
     * removed one; deleteItem(4) leaves 3.
     */
    public void deleteItem(int index) {
        list.remove(index);
        // Removing the current first item keeps index 0 (the next item) rather than -1.
        if (curIndex >= index && curIndex > 0) {
            curIndex--;
        }

    }

    /**
     * Moves forward only inside the list; at the last item, or on an empty list, it shows a toast
     * and returns false without wrapping.
     */
    public boolean nextItem() {
        if ((curIndex + 1) < list.size()) {
            curIndex++;
           return true;
        } else {
            YToast.shortToast(context,"没有下一曲了");
            return false;
        }
    }

    /**
     * Stops at index 0 with a toast rather than wrapping to the end.
     */
    public boolean preItem() {
        if (curIndex - 1 >= 0) {
            curIndex--;
           return true;
        } else {
            YToast.shortToast(context,"没有上一曲了");
            return false;
        }

    }

    /**
     * Returns null when curIndex is at or past the end, for example on an empty list.
     */
    public Object getCurItem() {
        if (list.size() > curIndex)
            return list.get(curIndex);
        else {
            return null;
        }
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setPuMusic() {
        DownloadDBHelper.getInstance(context).getAllTasksByFilter(1, "");

    }

    public void setLocMusic() {
        DownloadDBHelper.getInstance(context).getAllTasksByFilter(1, "");
    }


    public void setVideoMusic() {
        DownloadDBHelper.getInstance(context).getAllTasksByFilter(2, "");

    }

    /**
     * Pre-increments, stores and returns the mode modulo 3: 0 becomes 1, 1 becomes 2, 2 becomes 0.
     */
    public int nextPlayType() {
        return playType = (++playType) % 3;
    }


    /**
     * Converts one album row; getMusicSize must hold a decimal long or Long.parseLong throws, and
     * a null type id becomes an empty string.
     */
    public VideoBean changeClass(VideoAlbumDetailsBean.RowsBean videoDetail) {
        VideoBean beans = new VideoBean();
        beans.setId("" + videoDetail.getMusicId());
        beans.setColl(false);
        beans.setVideo_detail_path(videoDetail.getMusicUrlName());
        beans.setVideo_detail_title(videoDetail.getMusicName());
        beans.setVideo_detail_size(Long.parseLong(videoDetail.getMusicSize()));
        beans.setVideo_detail_type(videoDetail.getTypeName());
        beans.setVideo_type_id(videoDetail.getTypeId() != null ? "" + videoDetail.getTypeId() : "");
        beans.setType(PU_MUSIC);

        return beans;
    }

    /**
     * Builds each path from Api2.getDownloadUrl plus the music id instead of a URL in the row. A
     * missing type id is replaced by the current Unix time in seconds.
     */
    public List<VideoBean> changeClass(VideoAlbumDetailsBean videoDetail) {
        List<VideoBean> list = new ArrayList<>();
        for (int i = 0; i < videoDetail.getRows().size(); i++) {
            VideoAlbumDetailsBean.RowsBean rowsBean = videoDetail.getRows().get(i);
            VideoBean beans = new VideoBean();
            beans.setId(rowsBean.getMusicId() + "");
            beans.setColl(false);
            beans.setVideo_detail_path(Api2.getDownloadUrl + videoDetail.getRows().get(i).getMusicId());
            beans.setVideo_detail_size(Long.parseLong(rowsBean.getMusicSize()));
            beans.setVideo_detail_title(rowsBean.getMusicName());
            beans.setVideo_detail_type(rowsBean.getTypeName());
            beans.setVideo_type_id(rowsBean.getTypeId() == null ? "" + System.currentTimeMillis() / 1000 : rowsBean.getTypeId() + "");
            beans.setType(PU_MUSIC);

            list.add(beans);
        }
        return list;

    }

    /**
     * Guards nulls: a missing size counts as 0, and missing type name, type id and mode become
     * empty strings; tone is always empty.
     */
    public List<VideoBean> changeClass(HotListBean videoDetail) {
        List<VideoBean> list = new ArrayList<>();
        for (int i = 0; i < videoDetail.getData().size(); i++) {
            HotListBean.DataDTO rowsBean = videoDetail.getData().get(i);
            VideoBean beans = new VideoBean();
            beans.setId(rowsBean.getMusicId() + "");
            beans.setColl(false);
            beans.setVideo_detail_path(rowsBean.getMusicUrlName());
            beans.setVideo_detail_size(Long.parseLong(rowsBean.getMusicSize() == null ? "0" : rowsBean.getMusicSize()));
            beans.setVideo_detail_title(rowsBean.getMusicName());
            beans.setVideo_detail_type(rowsBean.getTypeName() == null ? "" : rowsBean.getTypeName());
            beans.setVideo_type_id(rowsBean.getTypeId() == null ? "" : rowsBean.getTypeId());
            beans.setTone("");
            beans.setMode(rowsBean.getMode() == null ? "" : rowsBean.getMode());
            beans.setDown(rowsBean.isDown());
            beans.setType(PU_MUSIC);

            list.add(beans);
        }
        return list;

    }

    /**
     * Size is fixed at 0 and type id at "0"; the path comes from getHqurl and the tone from
     * getTypeEname.
     */
    public List<VideoBean> changeClass(NewSearchVideoBean videoDetail) {
        List<VideoBean> list = new ArrayList<>();
        for (int i = 0; i < videoDetail.getData().size(); i++) {
            NewSearchVideoBean.DataDTO rowsBean = videoDetail.getData().get(i);
            VideoBean beans = new VideoBean();
            beans.setId(rowsBean.getSongId() + "");
            beans.setColl(false);
            beans.setVideo_detail_path(rowsBean.getHqurl());
            beans.setVideo_detail_size(0);
            beans.setVideo_detail_title(rowsBean.getSongName());
            beans.setTone(rowsBean.getTypeEname()==null?"":rowsBean.getTypeEname());
            beans.setVideo_detail_type(rowsBean.getStyle());
            beans.setVideo_type_id("0");
            beans.setType(PU_MUSIC);

            list.add(beans);
        }
        return list;

    }
    /**
     * Size is parsed as an int only when StringUtils.isEmpty rejects the string, else 0; tone
     * takes the row's mode.
     */
    public List<VideoBean> changeClass(NewSearchVideoBean2 videoDetail) {
        List<VideoBean> list = new ArrayList<>();
        for (int i = 0; i < videoDetail.getData().size(); i++) {
            NewSearchVideoBean2.DataDTO rowsBean = videoDetail.getData().get(i);
            VideoBean beans = new VideoBean();
            beans.setId(rowsBean.getMusicId() + "");
            beans.setDown(rowsBean.isDown());
            beans.setColl(false);
            beans.setVideo_detail_path(rowsBean.getMusicUrl());
            beans.setVideo_detail_size(StringUtils.isEmpty(rowsBean.getMusicSize()) ? 0 : Integer.parseInt(rowsBean.getMusicSize()));
            beans.setVideo_detail_title(rowsBean.getMusicName());
            beans.setTone(rowsBean.getMode() == null ? "" : rowsBean.getMode());
            beans.setVideo_detail_type(rowsBean.getTypeName());
            beans.setVideo_type_id(rowsBean.getTypeId());
            beans.setType(PU_MUSIC);

            list.add(beans);
        }
        return list;

    }



}
