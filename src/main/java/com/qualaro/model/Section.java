package com.qualaro.model;

import java.util.List;

/** A titled row of products on a page, with the id of the page section it came from. */
public class Section {

    private final String title;
    private final List<Product> items;
    private final int sortOrder;

    /**
     * sortOrder is the id of the page section the row came from (Variant.getSortOrder).
     */
    public Section(String title, List<Product> items, int sortOrder) {
        this.title = title;
        // The list is kept as given, so later changes to it show in this section.
        this.items = items;
        this.sortOrder = sortOrder;
    }

    public String getTitle() { return title; }
    public List<Product> getItems() { return items; }
}
