/*
 * Represents one node of a tree: each category keeps its own child list, and ordering compares
 * sortOrder alone. Sorting a list of siblings therefore arranges them by that number without
 * looking at names or ids.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/** A collection of the menu tree, sorted by sortOrder. */
public class Category implements Comparable<Category> {

    private String name;
    private String id;
    private String parentId;
    private String type;
    private String value;
    private String imageUrl;
    /**
     * The only string field that starts empty rather than null.
     */
    private String translateKey = "";
    private String alias;
    private String description;
    /**
     * An unset order is 0, so such categories sort before any with a positive order.
     */
    private int sortOrder;
    private boolean visible;
    /**
     * Starts as an empty list; setChildren swaps in the caller's list, and addChild then appends
     * to that list.
     */
    private List<Category> children = new ArrayList<>();

    @Override
    public int compareTo(Category other) {
        // Integer.compare avoids the overflow a subtraction could give, e.g. MIN_VALUE minus 1.
        // Equal orders compare as 0, and List.sort, being stable, then keeps their input order.
        return Integer.compare(sortOrder, other.sortOrder);
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getTranslateKey() { return translateKey; }
    public void setTranslateKey(String translateKey) { this.translateKey = translateKey; }
    public void setAlias(String alias) { this.alias = alias; }
    public void setDescription(String description) { this.description = description; }
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public List<Category> getChildren() { return children; }
    public void setChildren(List<Category> children) { this.children = children; }
    public void addChild(Category child) { children.add(child); }
}
