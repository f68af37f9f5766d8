package com.cyremex.education.model;

/**
 * One uploaded image in a picker grid: the file id the server gave back.
 */
public class LoadFileVo {
    private String imgid;

    public LoadFileVo() {
    }

    public LoadFileVo(String imgid) {
        this.imgid = imgid;
    }

    public String getImgid() {
        return imgid;
    }

    public void setImgid(String imgid) {
        this.imgid = imgid;
    }
}
