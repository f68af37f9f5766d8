/*
 * Carries one task record as plain mutable fields, each with a getter and a setter and no other
 * logic. Nothing is validated or derived here: every setter stores its argument as given,
 * including null, and a field never set keeps its Java default, which is null for Strings, 0 for
 * ints and false for delFlag. Money amounts, times, lon, lat, distance, taskfinishtotal and
 * surplustime are held as Strings, so any arithmetic or ordering on them needs parsing first.
 */
package com.cyremex.education.model;

public class MainTask {
    /**
     * The accessor is getDelFlag, not isDelFlag, so the boolean is read through a get-prefixed
     * method.
     */
    private boolean delFlag;
    private String updatedUser;
    private String createdUser;
    private String id;
    /**
     * Both timestamps are free text with no format enforced, so comparing them as times means
     * parsing each side first.
     */
    private String createdTime;
    private String updatedTime;
    /**
     * Any int is accepted with no range check, and an unset type reads as 0, the same as an
     * explicit 0.
     */
    private int taskType;
    private String taskContent;
    private String taskUrl;
    private String taskUrlImg;
    private String finishDatatime;
    /**
     * Stored as text, so a malformed value such as "abc" is kept without complaint and fails only
     * when a caller parses it.
     */
    private String oneMoney;
    private int taskTotal;
    /**
     * Set on its own; nothing here derives it from oneMoney and taskTotal, so the three fields can
     * disagree when callers set them separately.
     */
    private String totalMoney;
    private int taskState;
    private String lon;
    private String lat;
    private String pushUser;
    private String pushAccount;
    private String distance;
    /**
     * A String while taskTotal is an int, so relating the two needs Integer.parseInt or similar on
     * this side.
     */
    private String taskfinishtotal;
    private String surplustime;
    /**
     * An int, not a boolean, so values other than 0 and 1 are accepted; when unset it reads 0.
     */
    private int ismytask;

    private String taskSampleImg;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }

    public boolean getDelFlag() {
        return delFlag;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setUpdatedUser(String updatedUser) {
        this.updatedUser = updatedUser;
    }

    public String getUpdatedUser() {
        return updatedUser;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setFinishDatatime(String finishDatatime) {
        this.finishDatatime = finishDatatime;
    }

    public String getFinishDatatime() {
        return finishDatatime;
    }

    public void setOneMoney(String oneMoney) {
        this.oneMoney = oneMoney;
    }

    public String getOneMoney() {
        return oneMoney;
    }

    public void setTaskTotal(int taskTotal) {
        this.taskTotal = taskTotal;
    }

    public int getTaskTotal() {
        return taskTotal;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLon() {
        return lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setPushUser(String pushUser) {
        this.pushUser = pushUser;
    }

    public String getPushUser() {
        return pushUser;
    }

    public void setPushAccount(String pushAccount) {
        this.pushAccount = pushAccount;
    }

    public String getPushAccount() {
        return pushAccount;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTaskfinishtotal() {
        return taskfinishtotal;
    }

    public void setTaskfinishtotal(String taskfinishtotal) {
        this.taskfinishtotal = taskfinishtotal;
    }

    public String getSurplustime() {
        return surplustime;
    }

    public void setSurplustime(String surplustime) {
        this.surplustime = surplustime;
    }

    public int getIsmytask() {
        return ismytask;
    }

    public void setIsmytask(int ismytask) {
        this.ismytask = ismytask;
    }

    public String getTaskUrlImg() {
        return taskUrlImg;
    }

    public void setTaskUrlImg(String taskUrlImg) {
        this.taskUrlImg = taskUrlImg;
    }

    public String getTaskSampleImg() {
        return taskSampleImg;
    }

    public void setTaskSampleImg(String taskSampleImg) {
        this.taskSampleImg = taskSampleImg;
    }
}
