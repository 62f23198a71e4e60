/*
 * Mutable bean for one store entry in the previewer's search. A parser fills it through the
 * setters, and the list shows it through toString. Every field starts as "", so an unset value
 * reads back as an empty string rather than null.
 */
package com.qualaro.model;

/**
 * A store (app) of the previewer's search. A store parsed only in part keeps "" in the rest.
 */
public class StoreInfo {

    /**
     * The "" defaults hold only until a setter runs, so passing null to a setter stores null and
     * toString will print it.
     */
    private String appId = "";
    private String passcode = "";
    private String appName = "";
    private String logoUrl = "";
    private String website = "";
    private String platform = "";
    private String description = "";
    private String customerName = "";
    private String email = "";

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getPasscode() { return passcode; }
    public void setPasscode(String passcode) { this.passcode = passcode; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    /** The label of the store in the previewer's search list. */
    @Override
    public String toString() {
        // For example, website "abc" and appName "Abc Store" give "abc (Abc Store)". When neither
        // is set, the label is " ()".
        return website + " (" + appName + ")";
    }
}
