package com.cyremex.education.model;

/**
 * 获取在线用户请求体: the online users of each group of userId.
 */
public class MsgOnLineUserBody {
    /** 0: 在线用户 */
    private Integer type;
    private String userId;

    public MsgOnLineUserBody(int type, String userId) {
        this.type = type;
        this.userId = userId;
    }
}
