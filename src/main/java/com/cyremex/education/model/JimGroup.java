/*
 * Serves as request body, list filter and answer row for the live features. EducationHttpRequest
 * posts it whole for addGroup, addLiveGroup and editGroup, and with a page number for
 * getMyGroupList, getFarmGroupList, getGroupList and getFirstGroupList, keyed by getter names
 * through fastjson. Answers fill it back through the setters, after which its states are read
 * through isGroupState and isLiveState.
 */
package com.cyremex.education.model;

/**
 * A live group: a farm live room (groupType 0) or a live class (groupType 1). Sent to the server
 * as its fields on add and edit; the lists and the live screens fill it from the server's answers.
 * likeTotal and distance arrive as strings; groupState is the review state (审核通过/审核中),
 * liveState whether it is broadcasting now.
 */
public class JimGroup {
    /**
     * Boxed: null until the server has stored the group. A null id is then dropped from the posted
     * JSON, so an add sends no id while an edit carries it.
     */
    private Long id;
    /**
     * A primitive, so it is never null and always posted: a filter built with new JimGroup() asks
     * for groupType 0 unless it is set.
     */
    private int groupType;
    private String groupName;
    private String groupDescribe;
    private String groupAvatar;
    private String lon;
    private String lat;
    /**
     * Arrives as text from the server; like lat and lon, it is never parsed here.
     */
    private String distance;
    private String teachingplanid;
    private String teachingplanname;
    private String pptid;
    /**
     * createdUser, createaccount and userTotal have setters but no getters. They can be filled
     * from answers, but because the conversion follows getters they are never posted.
     */
    private String createdUser;
    private String createusername;
    private String createaccount;
    private String farmName;
    private String likeTotal;
    private int userTotal;
    private String livePath;
    /**
     * fastjson maps isGroupState and isLiveState to the keys groupState and liveState. A posted
     * group therefore carries the folded true or false, never null.
     */
    private Boolean groupState;
    private Boolean liveState;

    public JimGroup() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDescribe() {
        return groupDescribe;
    }

    public void setGroupDescribe(String groupDescribe) {
        this.groupDescribe = groupDescribe;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTeachingplanid() {
        return teachingplanid;
    }

    public void setTeachingplanid(String teachingplanid) {
        this.teachingplanid = teachingplanid;
    }

    public String getTeachingplanname() {
        return teachingplanname;
    }

    public void setTeachingplanname(String teachingplanname) {
        this.teachingplanname = teachingplanname;
    }

    public String getPptid() {
        return pptid;
    }

    public void setPptid(String pptid) {
        this.pptid = pptid;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public String getCreateusername() {
        return createusername;
    }

    public void setCreateusername(String createusername) {
        this.createusername = createusername;
    }

    public void setCreateaccount(String createaccount) {
        this.createaccount = createaccount;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getLikeTotal() {
        return likeTotal;
    }

    public void setLikeTotal(String likeTotal) {
        this.likeTotal = likeTotal;
    }

    public void setUserTotal(int userTotal) {
        this.userTotal = userTotal;
    }

    public String getLivePath() {
        return livePath;
    }

    public void setLivePath(String livePath) {
        this.livePath = livePath;
    }

    /** A missing state counts as not reviewed yet. */
    public boolean isGroupState() {
        return groupState != null && groupState;
    }

    public void setGroupState(Boolean groupState) {
        this.groupState = groupState;
    }

    /** A missing state counts as not broadcasting. */
    public boolean isLiveState() {
        return liveState != null && liveState;
    }

    public void setLiveState(Boolean liveState) {
        this.liveState = liveState;
    }
}
