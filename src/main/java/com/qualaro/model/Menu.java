/*
 * Holds one country and its provinces; the province list starts empty, and setProvinces replaces
 * it with the caller's list.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/** A country with its provinces. */
public class Menu {

    private String name;
    private String code;
    private List<Link> provinces = new ArrayList<>();

    /** A province: its name and code. */
    public static class Link {
        /**
         * Name and code are final, so a province cannot change after construction.
         */
        private final String name;
        private final String code;

        public Link(String name, String code) {
            this.name = name;
            this.code = code;
        }

        public String getName() { return name; }
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public List<Link> getProvinces() { return provinces; }
    public void setProvinces(List<Link> provinces) { this.provinces = provinces; }
}
