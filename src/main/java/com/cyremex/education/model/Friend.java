package com.cyremex.education.model;

/**
 * A row of the messages tab: one of the user's friends (or a user found by a search), with the
 * number of messages the friend sent while the user was off line. friendId is the friend's user
 * id, friendAvatar the file id of the friend's picture, timeDes when they last talked.
 */
public class Friend {
    private String friendId;
    private String friendAccount;
    private String friendName;
    private String friendAvatar;
    private String sex;
    private String timeDes;
    private int offlinemsgtotal;

    public Friend() {
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendAccount() {
        return friendAccount;
    }

    public void setFriendAccount(String friendAccount) {
        this.friendAccount = friendAccount;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTimeDes() {
        return timeDes;
    }

    public void setTimeDes(String timeDes) {
        this.timeDes = timeDes;
    }

    public int getOfflinemsgtotal() {
        return offlinemsgtotal;
    }

    public void setOfflinemsgtotal(int offlinemsgtotal) {
        this.offlinemsgtotal = offlinemsgtotal;
    }
}
