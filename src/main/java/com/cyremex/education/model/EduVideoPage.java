/*
 * Holds a page number and that page's EduVideo list; page defaults to 0 and pagedata to null until
 * their setters run.
 */
package com.cyremex.education.model;

import java.util.List;

public class EduVideoPage {
    private int page;
    private List<EduVideo> pagedata;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<EduVideo> getPagedata() {
        return pagedata;
    }

    public void setPagedata(List<EduVideo> pagedata) {
        this.pagedata = pagedata;
    }
}
