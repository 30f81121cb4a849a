/*
 * Describes an app release: a name, a date string, notes and a file name. All are strings and
 * read-only.
 */
package com.norbenor.net.bean;

public class VersionBean {
    private String versionName;
    private String createTime;
    private String brief;
    private String urlName;

    public String getVersionName() {
        return versionName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getBrief() {
        return brief;
    }

    public String getUrlName() {
        return urlName;
    }
}
