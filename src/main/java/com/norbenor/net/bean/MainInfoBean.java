/*
 * Holds one notice's title and content text as Gson reads them. A key missing from the JSON leaves
 * its field null.
 */
package com.norbenor.net.bean;

/**
 * One notice of prod-api/api/notice/list.
 */
public class MainInfoBean {
    private String noticeTitle;
    private String noticeContent;

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }
}
