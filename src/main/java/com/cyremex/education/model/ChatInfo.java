/*
 * Holds one stored chat message: its sender, type and content, set once in the constructor and
 * read only through getters.
 */
package com.cyremex.education.model;

/**
 * 本地聊天记录的一条信息
 */
public class ChatInfo {
    private String from;
    /** 信息类型: 0 文本, 1 图片 */
    private int msgtype;
    private String content;

    public ChatInfo(String from, int msgtype, String content) {
        this.from = from;
        this.msgtype = msgtype;
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public String getContent() {
        return content;
    }
}
