/*
 * Carries one task record as plain mutable fields, each with a getter and a setter and no other
 * behavior. Each setter stores its argument as given, without validation, and unset fields keep
 * Java defaults: null Strings, 0 ints, false for delFlag. The record's own id is separate from
 * taskId, and the push user appears as three independent fields, pushUserId, pushUserName and
 * pushUserAccount, that nothing keeps in step.
 */
package com.cyremex.education.model;

public class MyTask {
    private boolean delFlag;
    private String updatedUser;
    private String createdUser;
    /**
     * Distinct from taskId: two MyTask objects may hold the same taskId with different ids, and no
     * code here links the two.
     */
    private String id;
    private String createdTime;
    private String updatedTime;
    /**
     * Set independently of id; a MyTask built without calling setTaskId has a null taskId.
     */
    private String taskId;
    private int taskType;
    private String taskContent;
    private String taskUrl;
    private String taskUrlImg;
    /**
     * Both amounts are Strings, so parsing is needed before any sum, and taskTotalMoney is never
     * computed from taskOneMoney and taskFinishTotal here.
     */
    private String taskOneMoney;
    /**
     * An int here, unlike MainTask's String taskfinishtotal, so copying between the two classes
     * needs a conversion in one direction.
     */
    private int taskFinishTotal;
    private String taskTotalMoney;
    /**
     * No range is checked; any int is stored and an unset state reads as 0.
     */
    private int taskState;
    private String pushUserId;
    private String pushUserName;
    private String pushUserAccount;
    /**
     * Free-text time with no format checked, so ordering by it needs parsing first.
     */
    private String taskEndtime;
    private String taskCreatedUname;
    /**
     * Both image fields are plain Strings and accept any value, including null.
     */
    private String taskSampleImage;
    private String taskResultImage;
    /**
     * Stored as text like MainTask's field of the same name, with no format enforced.
     */
    private String surplustime;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Setters assign directly with no null checks, so a later getter can return null for any
     * String field.
     */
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

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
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

    public void setTaskOneMoney(String taskOneMoney) {
        this.taskOneMoney = taskOneMoney;
    }

    public String getTaskOneMoney() {
        return taskOneMoney;
    }

    public void setTaskFinishTotal(int taskFinishTotal) {
        this.taskFinishTotal = taskFinishTotal;
    }

    public int getTaskFinishTotal() {
        return taskFinishTotal;
    }

    public void setTaskTotalMoney(String taskTotalMoney) {
        this.taskTotalMoney = taskTotalMoney;
    }

    public String getTaskTotalMoney() {
        return taskTotalMoney;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }

    public String getPushUserId() {
        return pushUserId;
    }

    public void setPushUserName(String pushUserName) {
        this.pushUserName = pushUserName;
    }

    public String getPushUserName() {
        return pushUserName;
    }

    public void setPushUserAccount(String pushUserAccount) {
        this.pushUserAccount = pushUserAccount;
    }

    public String getPushUserAccount() {
        return pushUserAccount;
    }

    public String getTaskUrlImg() {
        return taskUrlImg;
    }

    public void setTaskUrlImg(String taskUrlImg) {
        this.taskUrlImg = taskUrlImg;
    }

    public String getTaskEndtime() {
        return taskEndtime;
    }

    public void setTaskEndtime(String taskEndtime) {
        this.taskEndtime = taskEndtime;
    }

    public String getTaskCreatedUname() {
        return taskCreatedUname;
    }

    public void setTaskCreatedUname(String taskCreatedUname) {
        this.taskCreatedUname = taskCreatedUname;
    }

    public String getTaskSampleImage() {
        return taskSampleImage;
    }

    public void setTaskSampleImage(String taskSampleImage) {
        this.taskSampleImage = taskSampleImage;
    }

    public String getTaskResultImage() {
        return taskResultImage;
    }

    public void setTaskResultImage(String taskResultImage) {
        this.taskResultImage = taskResultImage;
    }

    public String getSurplustime() {
        return surplustime;
    }

    public void setSurplustime(String surplustime) {
        this.surplustime = surplustime;
    }
}
