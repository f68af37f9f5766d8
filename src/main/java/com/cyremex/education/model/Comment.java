/*
 * Carries one comment as private fields with getters and setters and no logic of its own.
 */
package com.cyremex.education.model;

/**
 * A comment on a video, essay or picture.
 */
public class Comment {
    /**
     * A Long rather than long, so it stays null when unset, and unboxing it to long then throws
     * NullPointerException.
     */
    private Long id;
    private String userName;
    private String userAvatar;
    private String commentsContent;
    /**
     * Kept as the string that was set; nothing here parses it into a date.
     */
    private String createdTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getCommentsContent() {
        return commentsContent;
    }

    public void setCommentsContent(String commentsContent) {
        this.commentsContent = commentsContent;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
