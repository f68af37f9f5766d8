package com.cyremex.education.model;

/**
 * One section of the privacy statement: a title and its text.
 */
public class Secret {
    private String title;
    private String content;

    public Secret() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
