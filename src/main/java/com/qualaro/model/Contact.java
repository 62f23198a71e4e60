/*
 * Holds four text fields of a notice, each null until its setter runs; nothing is validated, so
 * any type or value string is stored as given.
 */
package com.qualaro.model;

/** A notice. */
public class Contact {

    private String title;
    private String message;
    private String type;
    private String value;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
