/*
 * Holds one balance change as parsed from a getUserAccountHistory answer. A JSON parser can fill
 * every field through the setters, while only currentMoney, remark and createdTime have getters to
 * read them back.
 */
package com.cyremex.education.model;

/**
 * One change of a user's account balance (getUserAccountHistory). Money amounts are strings.
 */
public class MemberAccount {
    private Long id;
    private Long userId;
    /**
     * The money fields are kept as strings, exactly as the server formats them; nothing here
     * parses them.
     */
    private String upMoney;
    private String currentMoney;
    private String lastMoney;
    private String remark;
    private Boolean delFlag;
    private String createdUser;
    /**
     * Also a string; no date parsing happens here.
     */
    private String createdTime;

    public MemberAccount() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUpMoney(String upMoney) {
        this.upMoney = upMoney;
    }

    public void setCurrentMoney(String currentMoney) {
        this.currentMoney = currentMoney;
    }

    public String getCurrentMoney() {
        return currentMoney;
    }

    public void setLastMoney(String lastMoney) {
        this.lastMoney = lastMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setDelFlag(Boolean delFlag) {
        this.delFlag = delFlag;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}
