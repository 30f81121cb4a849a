package com.norbenor.event;

/** 激活检测未通过，踢出到首页 */
public class KickOutEvent {
}
