/*
 * Maps a page of sign-in records. Only code and each row's createTime are mapped; Gson drops total
 * because no field matches it.
 */
package com.norbenor.net.bean;

import java.util.List;

/**
 * Page of integral (sign-in) records: {"code":200,"total":n,"rows":[{"createTime":"yyyy-MM-dd HH:mm:ss"}]}
 */
public class IntegralListBean {
    private int code;
    private List<RowsDTO> rows;

    public int getCode() {
        return code;
    }

    public List<RowsDTO> getRows() {
        return rows;
    }

    public static class RowsDTO {
        /**
         * The time stays as server text; nothing here parses it into a date.
         */
        private String createTime;

        public String getCreateTime() {
            return createTime;
        }
    }
}
