/*
 * Carries only the account whose chat-server connection is being closed.
 */
package com.cyremex.education.model;

/**
 * 断开连接请求消息体
 */
public class MsgDisConnectReqBody {
    private String account;

    public MsgDisConnectReqBody(String account) {
        this.account = account;
    }
}
