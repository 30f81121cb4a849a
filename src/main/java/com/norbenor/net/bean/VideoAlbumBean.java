package com.norbenor.net.bean;

import java.io.Serializable;

/**
 * A training course type (old server api/base/videlType/*); end_time/bug_flag tell whether the
 * user owns it.
 */
public class VideoAlbumBean implements Serializable {
    private String id;
    private String video_list_title;
    private int video_list_num;
    private String end_time;
    private int bug_flag;

    public String getId() {
        return id;
    }

    public String getVideo_list_title() {
        return video_list_title;
    }

    public int getVideo_list_num() {
        return video_list_num;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getBug_flag() {
        return bug_flag;
    }
}
