/*
 * Carries a user's profile both ways: the server's user answers fill it through its setters, and
 * the WeChat and Alipay sign-up calls post it whole, keyed by getter names. In those calls an
 * avatarurl argument replaces the object's own avatarurl.
 */
package com.cyremex.education.model;

/**
 * A user of the app as the server describes it (getUserinfobyUid) and as a WeChat or Alipay
 * sign-up sends it (wxRegisterLogin, zfbRegisterLogin). avatar is the id of an uploaded file.
 */
public class ImUser {
    private Long id;
    private String account;
    /**
     * Held in plain text while the object lives, and posted with the rest of the object whenever
     * it is not null.
     */
    private String password;
    private String name;
    private Long avatar;
    private String openid;
    /**
     * Boxed like id and avatar, so an unset value stays null rather than reading as 0.
     */
    private Integer sex;
    private String city;
    private String avatarurl;
    private String zfbUid;

    public ImUser() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAvatar(Long avatar) {
        this.avatar = avatar;
    }

    public Long getAvatar() {
        return avatar;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getSex() {
        return sex;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setZfbUid(String zfbUid) {
        this.zfbUid = zfbUid;
    }

    public String getZfbUid() {
        return zfbUid;
    }
}
