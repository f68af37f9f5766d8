package com.cyremex.education.model;

/**
 * 获取群聊消息请求体: the messages of group groupId kept for userId.
 */
public class GroupRecordMsgBody {
    /** 0: 离线消息 */
    private Integer type;
    private String userId;
    private String groupId;

    public GroupRecordMsgBody(int type, String userId, String groupId) {
        this.type = type;
        this.userId = userId;
        this.groupId = groupId;
    }
}
