package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of the menu tree: displayName = category id, link = parent id, handle = type,
 * path = value, url = image, iconName = translate key, image = alias, slug = description.
 * Sorted by sortOrder.
 */
public class Category implements Comparable<Category> {

    private String name;
    private String displayName;
    private String link;
    private String handle;
    private String path;
    private String url;
    private String iconName = "";
    private String image;
    private String slug;
    private int sortOrder;
    private boolean visible;
    private List<Category> children = new ArrayList<>();

    @Override
    public int compareTo(Category other) {
        return Integer.compare(sortOrder, other.sortOrder);
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getHandle() { return handle; }
    public void setHandle(String handle) { this.handle = handle; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getIconName() { return iconName; }
    public void setIconName(String iconName) { this.iconName = iconName; }
    public void setImage(String image) { this.image = image; }
    public void setSlug(String slug) { this.slug = slug; }
    public void setSortOrder(int sortOrder) { this.sortOrder = sortOrder; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public List<Category> getChildren() { return children; }
    public void setChildren(List<Category> children) { this.children = children; }
    public void addChild(Category child) { children.add(child); }
}
