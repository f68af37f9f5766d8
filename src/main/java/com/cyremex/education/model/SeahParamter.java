/*
 * Wraps one String, pval, which stays null until setPval runs.
 */
package com.cyremex.education.model;

public class SeahParamter {
    private String pval;

    public String getPval() {
        return pval;
    }

    public void setPval(String pval) {
        this.pval = pval;
    }
}
