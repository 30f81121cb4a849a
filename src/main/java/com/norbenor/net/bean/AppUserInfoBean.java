package com.norbenor.net.bean;

/**
 * User record of the old server; only named as a type argument by its callers.
 */
public class AppUserInfoBean {
}
