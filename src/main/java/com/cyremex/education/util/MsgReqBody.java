/*
 * Carries one chat request: the sending platform and account, the receiving account or group, the
 * message and chat type, the content, the command and a checksum, all fixed once by the
 * constructor.
 */
package com.cyremex.education.util;

/**
 * 聊天请求消息体 (COMMAND_CHAT_REQ).
 */
public class MsgReqBody {
    /** 发送端平台, "android" */
    private String platform;
    /** 发送者账号 */
    private String from;
    /** 接收者账号(群聊为空) */
    private String to;
    /** 信息类型: 0 文本, 1 图片 */
    private Integer msgType;
    /** 聊天类型: 1 群聊, 2 私聊 */
    private Integer chatType;
    private String content;
    /** 群聊的群组id(私聊为空) */
    private String groupId;
    /** 请求命令 */
    private Integer cmd;
    /** 校验参数 */
    private Long checksum;

    /**
     * The int and long arguments are boxed into the Integer and Long fields, so those are never
     * null here; only the String fields can be null.
     */
    public MsgReqBody(String platform, String from, String to, int msgType, int chatType, String content,
                      String groupId, int cmd, long checksum) {
        this.platform = platform;
        this.from = from;
        this.to = to;
        this.msgType = msgType;
        this.chatType = chatType;
        this.content = content;
        this.groupId = groupId;
        this.cmd = cmd;
        this.checksum = checksum;
    }
}
