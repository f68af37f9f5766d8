package com.cyremex.education.model;

/**
 * 获取私聊消息请求体: the messages kept for userId from fromUserId.
 */
public class MsgRecordBody {
    /** 0: 离线消息 */
    private Integer type;
    private String userId;
    private String fromUserId;

    public MsgRecordBody(int type, String userId, String fromUserId) {
        this.type = type;
        this.userId = userId;
        this.fromUserId = fromUserId;
    }
}
