package com.cyremex.education.model;

/**
 * A user's identification request: the name (person or company), the phone ("phome", as the
 * server spells it), the id of the uploaded certificate image and its type (0 personal, 1 company).
 */
public class PartnerIdentification {
    private long id;
    private String name;
    private String phome;
    private String image;
    private int type;

    public PartnerIdentification() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhome() {
        return phome;
    }

    public void setPhome(String phome) {
        this.phome = phome;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
