/*
 * Maps the accompaniment search reply, with one DataDTO per track in data. Its fields match
 * HotListBean.DataDTO except that the link arrives as musicUrl rather than musicUrlName. A key
 * renamed on either side silently leaves that field null.
 */
package com.norbenor.net.bean;

import java.util.List;

/**
 * Accompaniment search result (prod-api/api/music/searchMusic).
 */
public class NewSearchVideoBean2 {
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        /**
         * Boxed Long: this is null when the reply omits musicId.
         */
        private Long musicId;
        private String musicName;
        private String musicUrl;
        private String musicSize;
        private String typeId;
        private String typeName;
        private String mode;
        /**
         * Primitive: this is false when the key is absent.
         */
        private boolean down;

        public Long getMusicId() {
            return musicId;
        }

        public String getMusicName() {
            return musicName;
        }

        public String getMusicUrl() {
            return musicUrl;
        }

        public String getMusicSize() {
            return musicSize;
        }

        public String getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getMode() {
            return mode;
        }

        public boolean isDown() {
            return down;
        }
    }
}
