/*
 * Maps a score search reply: data holds QupuBean results.
 */
package com.norbenor.net.bean;

import java.util.List;

public class SearchPuBean {
    private List<QupuBean> data;

    public List<QupuBean> getData() {
        return data;
    }
}
