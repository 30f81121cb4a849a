/*
 * Maps one page of an album's tracks: rows holds one RowsBean per track. This reply keys its list
 * as rows, not data as HotListBean does.
 */
package com.norbenor.net.bean;

import java.util.List;

/**
 * Page of an album's accompaniments (prod-api/api/music/list).
 */
public class VideoAlbumDetailsBean {
    private List<RowsBean> rows;

    public List<RowsBean> getRows() {
        return rows;
    }

    public static class RowsBean {
        /**
         * Boxed Long, so this is null when a row lacks musicId.
         */
        private Long musicId;
        private String musicName;
        private String typeId;
        private String typeName;
        /**
         * The size stays as server text, not a number.
         */
        private String musicSize;
        private String musicUrlName;

        public Long getMusicId() {
            return musicId;
        }

        public String getMusicName() {
            return musicName;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getMusicSize() {
            return musicSize;
        }

        public String getMusicUrlName() {
            return musicUrlName;
        }
    }
}
