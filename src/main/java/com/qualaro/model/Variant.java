/*
 * Mutable holder for one page section, filled through setters and read back by the page builder.
 * The three JSON fields and name stay null until set. The booleans default to false, so a section
 * is hidden until setShown(true) runs.
 */
package com.qualaro.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One section (add-on) of a page: priority = its id (read back as the sort order), imagesJson =
 * its data, attributesJson = its title block, extraJson = its config.
 */
public class Variant {

    /**
     * Boxed, but it starts at 0 and its setter takes an int, so getViewType never returns null.
     */
    private Integer viewType = 0;
    private String name;
    /**
     * Primitive int, so a section whose priority is never set sorts as 0. The only way to read it
     * is getSortOrder.
     */
    private int priority;
    /**
     * These JSON fields are never created here, so a reader must check them for null.
     */
    private JSONArray imagesJson;
    private JSONObject attributesJson;
    private JSONObject extraJson;
    private boolean titleShown;
    private boolean shown;

    public Integer getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setPriority(int priority) { this.priority = priority; }
    public int getSortOrder() { return priority; }
    public JSONArray getImagesJson() { return imagesJson; }
    public void setImagesJson(JSONArray imagesJson) { this.imagesJson = imagesJson; }
    public JSONObject getAttributesJson() { return attributesJson; }
    public void setAttributesJson(JSONObject attributesJson) { this.attributesJson = attributesJson; }
    public JSONObject getExtraJson() { return extraJson; }
    public void setExtraJson(JSONObject extraJson) { this.extraJson = extraJson; }
    public boolean isTitleShown() { return titleShown; }
    public void setTitleShown(boolean titleShown) { this.titleShown = titleShown; }
    public boolean isShown() { return shown; }
    public void setShown(boolean shown) { this.shown = shown; }
}
