/*
 * Mutable EventBus message: the sender fills both fields through setters, and subscribers read
 * them back.
 */
package com.norbenor.event;

/** 语音事件：eventType 区分动作（100 初始化语音，1 搜索等），info 带文本 */
public class AiUiEvent {
    private int eventType;
    private String info;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
