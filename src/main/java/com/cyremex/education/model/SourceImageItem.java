package com.cyremex.education.model;

/**
 * One content image of a course: the stored file's id.
 */
public class SourceImageItem {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
