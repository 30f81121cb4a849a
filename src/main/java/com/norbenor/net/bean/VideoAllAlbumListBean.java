/*
 * Maps a page of albums. rows is an array rather than a List. RowsBean is Serializable, so single
 * albums can pass through Java serialization.
 */
package com.norbenor.net.bean;

import java.io.Serializable;

/**
 * Page of accompaniment albums (prod-api/api/musicType/selectList).
 */
public class VideoAllAlbumListBean {
    private RowsBean[] rows;

    public RowsBean[] getRows() {
        return rows;
    }

    public static class RowsBean implements Serializable {
        private String typeId;
        private String name;
        /**
         * Boxed Integer: this is null, not 0, when num is absent.
         */
        private Integer num;

        public String getTypeId() {
            return typeId;
        }

        public String getName() {
            return name;
        }

        public Integer getNum() {
            return num;
        }
    }
}
