/*
 * Holds the hot and newest track lists as Gson parses them. data has one DataDTO per track, and
 * each entry has getters but no setters, so callers read it and never change it.
 */
package com.norbenor.net.bean;

import java.util.List;

/**
 * Hot / newest accompaniments (prod-api/api/music/getHotList, getNewList).
 */
public class HotListBean {
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        /**
         * Boxed Long, so a reply without musicId gives null, and unboxing that into a long throws.
         */
        private Long musicId;
        private String musicName;
        private String musicUrlName;
        private String musicSize;
        private String typeId;
        private String typeName;
        private String mode;
        /**
         * Primitive, so a track without a down key reads as false.
         */
        private boolean down;

        public Long getMusicId() {
            return musicId;
        }

        public String getMusicName() {
            return musicName;
        }

        public String getMusicUrlName() {
            return musicUrlName;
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
