/*
 * Holds one course video as fields with getters and setters; isStatus is the one accessor with a
 * rule of its own.
 */
package com.cyremex.education.model;

/**
 * A video of a course. videoId is the uploaded file's id; haveMoney marks a paid video.
 */
public class EduVideo {
    private Long id;
    private String videoName;
    private String videoLable;
    /**
     * The owning course's id as a String, while EduCurriculum.id is a Long: course 7 matches here
     * only as "7".
     */
    private String curriculumId;
    private String curriculumName;
    /**
     * A file id kept apart from id, which is the video record's own id.
     */
    private Long videoId;
    private String techerName;
    private String farmName;
    /**
     * Counts are strings as set; Integer.parseInt on them throws NumberFormatException for null or
     * non-numeric text.
     */
    private String readCount;
    private String likeTotal;
    private String userAvatar;
    private String createdTime;
    /**
     * A primitive boolean, so it is false when never set, with no null state to handle, unlike
     * status.
     */
    private boolean haveMoney;
    private Boolean status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoLable() {
        return videoLable;
    }

    public void setVideoLable(String videoLable) {
        this.videoLable = videoLable;
    }

    public String getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(String curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public Long getVideoId() {
        return videoId;
    }

    public void setVideoId(Long videoId) {
        this.videoId = videoId;
    }

    public String getTecherName() {
        return techerName;
    }

    public void setTecherName(String techerName) {
        this.techerName = techerName;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getLikeTotal() {
        return likeTotal;
    }

    public void setLikeTotal(String likeTotal) {
        this.likeTotal = likeTotal;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public boolean isHaveMoney() {
        return haveMoney;
    }

    public void setHaveMoney(boolean haveMoney) {
        this.haveMoney = haveMoney;
    }

    /** A missing value counts as false. */
    public boolean isStatus() {
        return status != null && status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
