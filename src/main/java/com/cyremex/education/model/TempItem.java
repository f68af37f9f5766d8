package com.cyremex.education.model;

/**
 * A teaching plan offered as a template for a live class: its id, name and label.
 */
public class TempItem {
    private String id;
    private String name;
    private String displaylable;

    public TempItem() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDisplaylable(String displaylable) {
        this.displaylable = displaylable;
    }

    public String getDisplaylable() {
        return displaylable;
    }
}
