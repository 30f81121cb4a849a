/*
 * Maps a reply that carries a single pic string.
 */
package com.norbenor.net.bean;

public class NetPicBaseBean {
    private String pic;

    public String getPic() {
        return pic;
    }
}
