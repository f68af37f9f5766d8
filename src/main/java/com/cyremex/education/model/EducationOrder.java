/*
 * Holds one course order as fields with getters and setters and no logic, carrying the course's
 * name, label, organisation and cover next to the order's own amount, state and numbers.
 */
package com.cyremex.education.model;

/**
 * An order for a course. mainTaskid is the course id; payState 0 is unpaid, above 0 paid.
 */
public class EducationOrder {
    private Long id;
    /**
     * The amount is a string; check it for null and format before turning it into a number.
     */
    private String orderMoney;
    private String curriculumName;
    private String farmName;
    private String curriculumLable;
    private String createdTime;
    /**
     * A nullable Integer: when it is unset, a check such as payState > 0 unboxes null and throws
     * NullPointerException.
     */
    private Integer payState;
    private String curriculumImg;
    private String createdUser;
    /**
     * A String course id; compare it with EduCurriculum.getId() through String.valueOf, because
     * that id is a Long.
     */
    private String mainTaskid;
    private String teacherId;
    /**
     * A separate field from id, which is the Long record id.
     */
    private String orderNum;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getCurriculumLable() {
        return curriculumLable;
    }

    public void setCurriculumLable(String curriculumLable) {
        this.curriculumLable = curriculumLable;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public Integer getPayState() {
        return payState;
    }

    public void setPayState(Integer payState) {
        this.payState = payState;
    }

    public String getCurriculumImg() {
        return curriculumImg;
    }

    public void setCurriculumImg(String curriculumImg) {
        this.curriculumImg = curriculumImg;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public String getMainTaskid() {
        return mainTaskid;
    }

    public void setMainTaskid(String mainTaskid) {
        this.mainTaskid = mainTaskid;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
}
