/*
 * Maps the agreement list. The position of an entry in data tells which agreement it is, because
 * no field says so, so the order the server sends matters.
 */
package com.norbenor.net.bean;

import java.util.List;

/**
 * Agreement list: entry 0 privacy, 1 user agreement, 2 filing info.
 */
public class ProtocolListBean {
    private int code;
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    /**
     * Each entry offers both a url and inline content text.
     */
    public static class DataDTO {
        private String url;
        private String content;

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
