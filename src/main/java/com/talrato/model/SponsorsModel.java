/*
 * One sponsor row. Being Serializable lets it travel as an Intent extra, and the logo setter turns
 * null into an empty string.
 */
package com.talrato.model;

import java.io.Serializable;

public class SponsorsModel implements Serializable {
    public String company_name = "";
    public String url = "";
    public String description = "";
    private String logo = "";

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo == null ? "" : logo;
    }
}
