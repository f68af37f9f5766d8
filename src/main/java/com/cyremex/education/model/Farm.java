/*
 * Carries one organisation between the screens and the server: EducationHttpRequest posts it whole
 * for AddFarm and EditFarm, and as the filter of getMyFarmList and getAllFarmList. It is turned
 * into JSON by fastjson, which names each key after a getter, so renaming a getter renames the key
 * the server receives.
 */
package com.cyremex.education.model;

/**
 * An organisation (the server's name for it is farm). files holds its image ids joined with a trailing comma;
 * farmImg is the one shown in lists.
 */
public class Farm {
    /**
     * Boxed, so a farm not yet stored can leave it null. fastjson leaves null values out of the
     * posted JSON by default, so a farm with a null id is posted with no id at all.
     */
    private Long id;
    private String framName;
    private String general;
    private String mobile;
    private String farmImg;
    /**
     * Boxed, so null means the answer carried no review state, which is distinct from false.
     */
    private Boolean isaudited;
    private String framTypename;
    private String framSmalltypename;
    /**
     * Latitude and longitude travel as text, exactly as the server gives or takes them; nothing
     * here parses them.
     */
    private String lat;
    private String lon;
    private String city;
    /**
     * Example: two image ids a and b are held as "a,b,". Splitting on the comma yields just the
     * two ids, because Java's split drops the trailing empty piece.
     */
    private String files;
    /**
     * Counts come as strings too (readTotal here, likeTotal below); convert them before doing
     * arithmetic.
     */
    private String readTotal;
    private String username;
    private Long userAvatar;
    private String likeTotal;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFramName() {
        return framName;
    }

    public void setFramName(String framName) {
        this.framName = framName;
    }

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFarmImg() {
        return farmImg;
    }

    public void setFarmImg(String farmImg) {
        this.farmImg = farmImg;
    }

    public Boolean getIsaudited() {
        return isaudited;
    }

    public void setIsaudited(Boolean isaudited) {
        this.isaudited = isaudited;
    }

    public String getFramTypename() {
        return framTypename;
    }

    public void setFramTypename(String framTypename) {
        this.framTypename = framTypename;
    }

    public String getFramSmalltypename() {
        return framSmalltypename;
    }

    public void setFramSmalltypename(String framSmalltypename) {
        this.framSmalltypename = framSmalltypename;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getReadTotal() {
        return readTotal;
    }

    public void setReadTotal(String readTotal) {
        this.readTotal = readTotal;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(Long userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getLikeTotal() {
        return likeTotal;
    }

    public void setLikeTotal(String likeTotal) {
        this.likeTotal = likeTotal;
    }
}
