/*
 * Holds one course as plain fields with accessors; the only logic is isStatus, which turns the
 * nullable status into a boolean.
 */
package com.cyremex.education.model;

/**
 * A course: sold by an organisation (farm), made of content images (curriculumPpt, ids joined with a
 * trailing comma), a cover image and videos. Price and read count are strings as the server sends them.
 */
public class EduCurriculum {
    /**
     * A Long, while other models refer to a course by a String (EduVideo.curriculumId,
     * EducationOrder.mainTaskid), so matching needs a conversion: id 42 equals "42" only after
     * String.valueOf.
     */
    private Long id;
    private String curriculumName;
    private String curriculumLable;
    /**
     * Split on the comma to get the ids: "12,15,".split(",") gives ["12", "15"], because
     * String.split drops the trailing empty piece.
     */
    private String curriculumPpt;
    private String farmId;
    private String farmName;
    /**
     * The price is a string, so turning it into a number fails on null or on text that is not a
     * number; check before converting.
     */
    private String curriculumMoney;
    private String curriculumType;
    private String curriculumImg;
    private String readTotal;
    private String createdTime;
    private String createdUser;
    private String createdUserName;
    /**
     * A Boolean, so an unset value stays null here instead of false, though isStatus folds both
     * into false.
     */
    private Boolean status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public String getCurriculumLable() {
        return curriculumLable;
    }

    public void setCurriculumLable(String curriculumLable) {
        this.curriculumLable = curriculumLable;
    }

    public String getCurriculumPpt() {
        return curriculumPpt;
    }

    public void setCurriculumPpt(String curriculumPpt) {
        this.curriculumPpt = curriculumPpt;
    }

    public String getFarmId() {
        return farmId;
    }

    public void setFarmId(String farmId) {
        this.farmId = farmId;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getCurriculumMoney() {
        return curriculumMoney;
    }

    public void setCurriculumMoney(String curriculumMoney) {
        this.curriculumMoney = curriculumMoney;
    }

    public String getCurriculumType() {
        return curriculumType;
    }

    public void setCurriculumType(String curriculumType) {
        this.curriculumType = curriculumType;
    }

    public String getCurriculumImg() {
        return curriculumImg;
    }

    public void setCurriculumImg(String curriculumImg) {
        this.curriculumImg = curriculumImg;
    }

    public String getReadTotal() {
        return readTotal;
    }

    public void setReadTotal(String readTotal) {
        this.readTotal = readTotal;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public void setCreatedUserName(String createdUserName) {
        this.createdUserName = createdUserName;
    }

    /** A missing value counts as false. */
    public boolean isStatus() {
        return status != null && status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
