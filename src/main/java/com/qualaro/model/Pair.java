package com.qualaro.model;

/** A named product attribute (key = its name, value = its text). */
public class Pair {

    private String key;
    private String value;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    // The KartRocket parser's name for the key
    public void setName(String name) { this.key = name; }
}
