package com.qualaro.model;

/** A notice: address = title, name = message, phone = type, email = value. */
public class Contact {

    private String address;
    private String name;
    private String phone;
    private String email;

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
}
