package com.norbenor.event;

/** 登录状态或用户信息已变化 */
public class LoginEvent {
}
