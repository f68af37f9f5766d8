/*
 * Adapts one chat line to the jiguang IMUI message interface. It is built with its text and type,
 * then gets its sender through setUserInfo and, for media, a file path afterwards.
 */
package com.cyremex.education.model;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

/**
 * 聊天列表的一条信息; type 为 IMessage.MessageType 的序号
 */
public class MyMessage implements IMessage {
    private String text;
    private int type;
    /**
     * Null until setUserInfo runs; getFromUser returns it as is.
     */
    private IUser user;
    private MessageStatus messageStatus;
    /**
     * Stays null for a text message unless setMediaFilePath is called.
     */
    private String mediaFilePath;

    public MyMessage(String text, int type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public IUser getFromUser() {
        return user;
    }

    public void setUserInfo(IUser user) {
        this.user = user;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }
}
