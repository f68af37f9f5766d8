package com.cyremex.education.model;

/**
 * One choice of a FarmItemDialog: the id of what it stands for and the name shown.
 */
public class ItemObject {
    private long id;
    private String name;

    public ItemObject(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
