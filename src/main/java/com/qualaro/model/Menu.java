package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/** A country with its provinces: title = name, subtitle = code, links = provinces. */
public class Menu {

    private String title;
    private String subtitle;
    private List<Link> links = new ArrayList<>();

    /** A province: label = name, code = its code. */
    public static class Link {
        private final String label;
        private final String code;

        public Link(String label, String code) {
            this.label = label;
            this.code = code;
        }

        public String getLabel() { return label; }
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public List<Link> getLinks() { return links; }
    public void setLinks(List<Link> links) { this.links = links; }
}
