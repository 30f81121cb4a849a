/*
 * Stand-in for com.cast.bean.PlayBean (cast module, not served by any registry): the event posted
 * when casting starts; it carries nothing the app reads.
 */
package com.cast.bean;

public class PlayBean {
}
