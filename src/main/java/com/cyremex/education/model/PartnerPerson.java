/*
 * Carries a user's partner profile to the server and back. addPartnerPerson and editPartnerPerson
 * post it whole, keyed by its getter names, and its setters let a JSON parser fill it from an
 * answer.
 */
package com.cyremex.education.model;

/**
 * A user's partner profile (社交标签): what they would bring to a partnership.
 */
public class PartnerPerson {
    /**
     * A primitive long, so it is never null and is posted as 0 for a profile that was never
     * stored. Add and edit are told apart by which call is made, not by this value.
     */
    private long id;
    private String partnerLable;
    private String playRole;
    private String investableMoney;
    private String investableTime;
    private String personalAdvantage;

    public PartnerPerson() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPartnerLable() {
        return partnerLable;
    }

    public void setPartnerLable(String partnerLable) {
        this.partnerLable = partnerLable;
    }

    public String getPlayRole() {
        return playRole;
    }

    public void setPlayRole(String playRole) {
        this.playRole = playRole;
    }

    public String getInvestableMoney() {
        return investableMoney;
    }

    public void setInvestableMoney(String investableMoney) {
        this.investableMoney = investableMoney;
    }

    public String getInvestableTime() {
        return investableTime;
    }

    public void setInvestableTime(String investableTime) {
        this.investableTime = investableTime;
    }

    public String getPersonalAdvantage() {
        return personalAdvantage;
    }

    public void setPersonalAdvantage(String personalAdvantage) {
        this.personalAdvantage = personalAdvantage;
    }
}
