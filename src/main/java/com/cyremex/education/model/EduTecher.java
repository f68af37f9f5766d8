/*
 * Holds one teacher application as fields with getters and setters and no logic.
 */
package com.cyremex.education.model;

/**
 * A teacher's application to an organisation. status 0 applied, 1 accepted, 2 refused.
 */
public class EduTecher {
    private Long id;
    private String techerName;
    private String techerRemark;
    private String createdTime;
    /**
     * Kept as a string, so leading zeros and a plus sign survive as set.
     */
    private String mobilePhone;
    /**
     * An Integer that is null when unset; a check such as status == 1 unboxes it and throws
     * NullPointerException on null, which Integer.valueOf(1).equals(status) avoids.
     */
    private Integer status;
    private String farmId;
    private String farmName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTecherName() {
        return techerName;
    }

    public void setTecherName(String techerName) {
        this.techerName = techerName;
    }

    public String getTecherRemark() {
        return techerRemark;
    }

    public void setTecherRemark(String techerRemark) {
        this.techerRemark = techerRemark;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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
}
