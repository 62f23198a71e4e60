package com.qualaro.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link target of the app (banner, slide, menu row, deep link, notification): type says what
 * it opens and value which one, name is its title. group holds a deep link's path, numericValue a
 * banner's aspect ratio, json a slide's config.
 */
public class Property {

    private String name;
    private String type;
    private String value;
    /**
     * Starts as "" so a Property built with setters has an empty image URL rather than null.
     */
    private String imageUrl = "";
    private String group;
    private double numericValue;
    private JSONObject json;

    public Property() {
    }

    /**
     * From a link item of the page config: {"type", "value", "name", "imageUrl", "config"}; type
     * and value are required.
     */
    public Property(JSONObject item) throws JSONException {
        // getString throws JSONException when "type" or "value" is missing, so such an item yields
        // no Property at all.
        type = item.getString("type");
        value = item.getString("value");
        // optString gives "" for a missing key, so name and imageUrl are never null after this
        // constructor.
        name = item.optString("name");
        imageUrl = item.optString("imageUrl");
        // optJSONObject gives null when "config" is missing or not an object.
        json = item.optJSONObject("config");
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
    public void setNumericValue(double numericValue) { this.numericValue = numericValue; }
    public void setJson(JSONObject json) { this.json = json; }
}
