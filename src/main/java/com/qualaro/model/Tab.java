package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/** A filter of a product list (title, icon = alias) with its values. */
public class Tab {

    private String title;
    /**
     * The alias used in filter clauses; FilterActivity uses the title in its place when this is
     * null.
     */
    private String icon;
    /**
     * Starts empty, so a filter without values adds no rows; setOptions replaces the list rather
     * than adding to it.
     */
    private List<Option> options = new ArrayList<>();

    /** A filter value: value = name, label = alias, position = product count. */
    public static class Option {
        private String value;
        private String label;
        /**
         * The product count, shown next to the value in the filter list.
         */
        private int position;

        public String getValue() { return value; }
        public void setValue(String value) { this.value = value; }
        public String getLabel() { return label; }
        public int getPosition() { return position; }
        public void setLabel(String label) { this.label = label; }
        public void setPosition(int position) { this.position = position; }
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIcon() { return icon; }
    public List<Option> getOptions() { return options; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setOptions(List<Option> options) { this.options = options; }
}
