package com.qualaro.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One section (add-on) of a page: stock = its view type code, sku = its name, priority = its id
 * (read back as the sort order), imagesJson = its data, attributesJson = its title block,
 * extraJson = its config, available = title shown, selected = shown.
 */
public class Variant {

    private Integer stock = 0;
    private String sku;
    private int priority;
    private JSONArray imagesJson;
    private JSONObject attributesJson;
    private JSONObject extraJson;
    private boolean available;
    private boolean selected;

    public Integer getStock() { return stock; }
    public void setStock(int stock) { this.stock = stock; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public void setPriority(int priority) { this.priority = priority; }
    public int getSortOrder() { return priority; }
    public JSONArray getImagesJson() { return imagesJson; }
    public void setImagesJson(JSONArray imagesJson) { this.imagesJson = imagesJson; }
    public JSONObject getAttributesJson() { return attributesJson; }
    public void setAttributesJson(JSONObject attributesJson) { this.attributesJson = attributesJson; }
    public JSONObject getExtraJson() { return extraJson; }
    public void setExtraJson(JSONObject extraJson) { this.extraJson = extraJson; }
    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
