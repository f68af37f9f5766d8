/*
 * Holds one cash-out record as parsed from the server. Every field is filled through its setter,
 * but only the requested amount, the status and the creation time can be read back.
 */
package com.cyremex.education.fragment;

/**
 * One cash-out request of the user (getUserCashoutHistory). status: 0 pending review, 1 awaiting
 * payment, 2 done. Money amounts are strings.
 */
public class Cashout {
    private Long id;
    private Long userId;
    private String userName;
    private Integer accountType;
    private Integer payType;
    /**
     * Kept as text exactly as received, so any arithmetic has to parse it first.
     */
    private String currentMoney;
    private String actualpaymentMoney;
    private String serviceMoney;
    private Boolean haveticket;
    /**
     * Boxed and null until set; unboxing getStatus() into an int throws NullPointerException if
     * the status was never filled.
     */
    private Integer status;
    private Boolean delFlag;
    private String createdUser;
    private String createdTime;

    public Cashout() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public void setCurrentMoney(String currentMoney) {
        this.currentMoney = currentMoney;
    }

    public String getCurrentMoney() {
        return currentMoney;
    }

    public void setActualpaymentMoney(String actualpaymentMoney) {
        this.actualpaymentMoney = actualpaymentMoney;
    }

    public void setServiceMoney(String serviceMoney) {
        this.serviceMoney = serviceMoney;
    }

    public void setHaveticket(Boolean haveticket) {
        this.haveticket = haveticket;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return status;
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
