/*
 * Maps a page of score requests. code and rows are mapped, and total is dropped. Each RowsDTO is
 * read-only except integral, which has a setter so a caller can change the points it holds
 * locally.
 */
package com.norbenor.net.bean;

import java.util.List;

/**
 * Page of score requests (求谱): {"code":200,"total":n,"rows":[...]}.
 */
public class RequestListBean {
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
         * Boxed Long, so this is null when the row has no helpId.
         */
        private Long helpId;
        private String musicName;
        private String musicType;
        private String author;
        private String mode;
        private int integral;
        /**
         * Status is text, so callers compare it as a String with equals, not as an int. A missing
         * status is null.
         */
        private String status;//0 未制作 1 制作中 2 制作完成

        public Long getHelpId() {
            return helpId;
        }

        public String getMusicName() {
            return musicName;
        }

        public String getMusicType() {
            return musicType;
        }

        public String getAuthor() {
            return author;
        }

        public String getMode() {
            return mode;
        }

        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        public String getStatus() {
            return status;
        }
    }
}
