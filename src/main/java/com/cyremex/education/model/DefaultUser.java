/*
 * Adapts a chat participant to the IUser interface of the jiguang IMUI library, which reads the
 * id, name and avatar through the three overrides.
 */
package com.cyremex.education.model;

import cn.jiguang.imui.commons.models.IUser;

/**
 * 聊天信息的发送者: id "1" 自己, "0" 好友
 */
public class DefaultUser implements IUser {
    private String id;
    private String displayName;
    private String avatar;

    public DefaultUser(String id, String displayName, String avatar) {
        this.id = id;
        this.displayName = displayName;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getAvatarFilePath() {
        // Returns the avatar string given to the constructor, unchanged.
        return avatar;
    }
}
