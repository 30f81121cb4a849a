/*
 * Maps a search reply: data holds one DataDTO per hit. Every field of a hit is a String with a
 * getter and no setter, so a key the server omits reads as null.
 */
package com.norbenor.net.bean;

import java.util.List;

public class NewSearchVideoBean {
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String songId;
        private String songName;
        private String hqurl;
        private String typeEname;
        private String style;

        public String getSongId() {
            return songId;
        }

        public String getSongName() {
            return songName;
        }

        public String getHqurl() {
            return hqurl;
        }

        public String getTypeEname() {
            return typeEname;
        }

        public String getStyle() {
            return style;
        }
    }
}
