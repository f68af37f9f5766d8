/*
 * Holds one teaching plan as plain fields with getters and setters; isStatus is the only method
 * that does more than read or write a field.
 */
package com.cyremex.education.model;

/**
 * A teaching plan of an organisation; teachingPlanPpt holds its slide image ids joined with a trailing comma.
 */
public class EduTeachingPlan {
    /**
     * A Long record id, while farmId is kept as a String.
     */
    private Long id;
    private String teachingPlanName;
    private String teachingPlanLable;
    /**
     * Split on the comma to read the slide ids: "3,8,".split(",") yields ["3", "8"], but an empty
     * string yields one empty piece, not zero.
     */
    private String teachingPlanPpt;
    private String farmId;
    private String farmName;
    private String createdTime;
    private Boolean status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTeachingPlanName() {
        return teachingPlanName;
    }

    public void setTeachingPlanName(String teachingPlanName) {
        this.teachingPlanName = teachingPlanName;
    }

    public String getTeachingPlanLable() {
        return teachingPlanLable;
    }

    public void setTeachingPlanLable(String teachingPlanLable) {
        this.teachingPlanLable = teachingPlanLable;
    }

    public String getTeachingPlanPpt() {
        return teachingPlanPpt;
    }

    public void setTeachingPlanPpt(String teachingPlanPpt) {
        this.teachingPlanPpt = teachingPlanPpt;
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

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    /** A missing value counts as false. */
    public boolean isStatus() {
        return status != null && status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
