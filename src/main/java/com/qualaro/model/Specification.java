package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A product variant: value = variant id, name = variant title, maxValue = price, minValue =
 * compare-at price, priority = stock, selectable = in stock, helpText = barcode, unit = SKU,
 * values = image URLs.
 */
public class Specification {

    public String name;
    public String helpText;
    public String unit;
    public List<String> values = new ArrayList<>();
    public boolean inStock;
    public float maxValue;

    private String value;
    private float minValue;
    /**
     * Starts at 0, so a variant without stock data reads as 0 rather than null.
     */
    private Integer priority = 0;
    private boolean selectable;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    /**
     * maxValue is public, so it can also be read or set without these accessors.
     */
    public float getMaxValue() { return maxValue; }
    public void setMaxValue(float maxValue) { this.maxValue = maxValue; }
    public float getMinValue() { return minValue; }
    public void setMinValue(float minValue) { this.minValue = minValue; }
    public Integer getPriority() { return priority; }
    public void setPriority(Integer priority) { this.priority = priority; }
    public boolean isSelectable() { return selectable; }
    public void setSelectable(boolean selectable) { this.selectable = selectable; }
    /**
     * Appends to values, which starts empty, so images keep the order in which they are added.
     */
    public void addValue(String imageUrl) { values.add(imageUrl); }
}
