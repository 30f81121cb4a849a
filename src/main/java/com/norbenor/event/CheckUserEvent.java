package com.norbenor.event;

/** 要求立即检查账号状态 */
public class CheckUserEvent {
}
