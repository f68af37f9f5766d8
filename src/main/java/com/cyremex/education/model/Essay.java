/*
 * Holds one post, used both for list results and as the query of the list calls; its fields are
 * private, with accessors and no logic.
 */
package com.cyremex.education.model;

/**
 * A post (essay): text with images (contentType 0) or one video (contentType 1). files is the id
 * of its first file, shown as its thumbnail; lat, lon and content are the query sent with the
 * list calls.
 */
public class Essay {
    private Long id;
    /**
     * Coordinates are strings, so nothing here checks their range or rounds them.
     */
    private String lat;
    private String lon;
    private String content;
    /**
     * Counts are strings as set; parse them before any arithmetic, since null or non-numeric text
     * makes parsing fail.
     */
    private String readCount;
    private String likeCount;
    private String files;
    private String userAvatar;
    private String userName;
    private String essayImg;
    private String timeDes;
    private String createdUser;
    /**
     * A nullable Integer: contentType == 1 throws NullPointerException when it is unset, which
     * Integer.valueOf(1).equals(contentType) avoids.
     */
    private Integer contentType;

    /**
     * The only constructor, so a query is built as new Essay() followed by setLat, setLon and
     * setContent.
     */
    public Essay() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEssayImg() {
        return essayImg;
    }

    public void setEssayImg(String essayImg) {
        this.essayImg = essayImg;
    }

    public void setTimeDes(String timeDes) {
        this.timeDes = timeDes;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
    }
}
