/*
 * Holds the banner reply as Gson parses it: data has one entry per banner, and each entry carries
 * only an image name.
 */
package com.norbenor.net.bean;

import java.util.List;

public class BannerListBean {
    private List<DataDTO> data;

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String bannerImgName;

        public String getBannerImgName() {
            return bannerImgName;
        }
    }
}
