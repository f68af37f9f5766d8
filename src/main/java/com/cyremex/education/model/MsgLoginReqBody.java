/*
 * Carries the account and password for a chat-server login, both fixed at construction.
 */
package com.cyremex.education.model;

/**
 * 登录请求消息体
 */
public class MsgLoginReqBody {
    private String account;
    private String password;

    public MsgLoginReqBody(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
