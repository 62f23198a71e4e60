package com.qualaro.model;

/**
 * A store (app) of the previewer's search: hours = app id, fax = preview passcode, address = app
 * name, phone = logo URL, name = website, city = platform, zipCode = description, email =
 * customer name, website = email. A store parsed only in part keeps "" in the rest.
 */
public class StoreInfo {

    private String hours = "";
    private String fax = "";
    private String address = "";
    private String phone = "";
    private String name = "";
    private String city = "";
    private String zipCode = "";
    private String email = "";
    private String website = "";

    public String getHours() { return hours; }
    public void setHours(String hours) { this.hours = hours; }
    public String getFax() { return fax; }
    public void setFax(String fax) { this.fax = fax; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getZipCode() { return zipCode; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }

    /** The label of the store in the previewer's search list. */
    @Override
    public String toString() {
        return name + " (" + address + ")";
    }
}
