/*
 * Holds one address as thirteen string fields, filled and read one at a time through plain
 * accessors with no checks, trimming or defaults, so every field stays null until its setter runs.
 * The object has no behaviour of its own: callers build it field by field, and readers get back
 * exactly the combination of values that was set. Fields are independent, so setting country does
 * not touch countryCode, and each must be set on its own.
 */
package com.qualaro.model;

/**
 * A postal address. addressId holds the company name that goes into the Shopify address (the row
 * id for an address read from the database).
 */
public class Address {

    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zip;
    private String country;
    /**
     * Phone and email are kept exactly as given; no format is enforced.
     */
    private String phone;
    private String email;
    private String addressId;
    private String shopifyId;
    private String countryCode;

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getAddress1() { return address1; }
    public void setAddress1(String address1) { this.address1 = address1; }
    public String getAddress2() { return address2; }
    public void setAddress2(String address2) { this.address2 = address2; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAddressId() { return addressId; }
    public void setAddressId(String addressId) { this.addressId = addressId; }
    public String getShopifyId() { return shopifyId; }
    public void setShopifyId(String shopifyId) { this.shopifyId = shopifyId; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
}
