/*
 * Stores one choice as plain mutable state, with two sets of setters writing the same fields. A
 * value set under one name reads back under the other, and the setter called last wins.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice of a FormField: key = its name, note = image, value = option value id,
 * displayText = product option value id, code = price prefix ("+" or "-"), description = stock,
 * selected = available. The KartRocket parser's names for these are joined to them.
 */
public class Option {

    private String key;
    private String note;
    private String value;
    private String displayText;
    private String code;
    private String description;
    private boolean selected;
    /**
     * Price and discount are primitives and stay 0 when no setter runs.
     */
    private float price;
    private float discount;
    /**
     * Both lists start empty; setTags and setImages swap in the caller's list object.
     */
    private List<String> tags = new ArrayList<>();
    private List<String> images = new ArrayList<>();

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public void setNote(String note) { this.note = note; }
    public void setValue(String value) { this.value = value; }
    public String getDisplayText() { return displayText; }
    public void setDisplayText(String displayText) { this.displayText = displayText; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public void setDiscount(float discount) { this.discount = discount; }
    public void setTags(List<String> tags) { this.tags = tags; }

    // The KartRocket parser's names
    public void setName(String name) { this.key = name; }
    public void setImage(String image) { this.note = image; }
    public void setImages(List<String> images) { this.images = images; }
    public void setOptionValueId(String id) { this.value = id; }
    public void setProductOptionValueId(String id) { this.displayText = id; }
    public void setPricePrefix(String prefix) { this.code = prefix; }
    /**
     * Quantity is the description field, so setDescription and setQuantity overwrite each other,
     * e.g. setQuantity("5") followed by getDescription() returns "5".
     */
    public String getQuantity() { return description; }
    public void setQuantity(String quantity) { this.description = quantity; }
    /**
     * Reads the same flag that setSelected writes; it is false until one of them sets it.
     */
    public boolean isAvailable() { return selected; }
    public void setAvailable(boolean available) { this.selected = available; }
}
