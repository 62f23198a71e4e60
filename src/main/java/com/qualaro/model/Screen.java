package com.qualaro.model;

import org.json.JSONObject;

import java.util.List;

/**
 * The cart on its way to checkout (AppState's current screen) and, from the orders API, one order.
 * Checkout: languageCode = checkout id, attributes = checkout web URL, hasReviews = checkout total,
 * url = order note, storeConfig = gift card id. Order: caption2 = order id, name = order name,
 * weight = total, heading = date, footer = financial status, subtitle = order status URL.
 */
public class Screen {

    public List<Product> products;
    public JSONObject extras;
    public String url;
    public String languageCode;
    public String attributes;
    public float hasReviews;
    public List<PriceEntry> shippingRates;
    public String storeConfig;
    public String subtitleText;
    public String summary;
    public boolean active;

    // The shipping address: stored by setAddress, read as getCaption
    private Address caption;
    // The order id: stored by setCaption, read as getCaption2
    private String caption2;
    private String name;
    private String heading;
    private String footer;
    private String subtitle;
    private Float weight;

    public void setProducts(List<Product> products) { this.products = products; }
    public Address getCaption() { return caption; }
    public void setAddress(Address address) { this.caption = address; }
    public String getCaption2() { return caption2; }
    public void setCaption(String orderId) { this.caption2 = orderId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHeading() { return heading; }
    public void setHeading(String heading) { this.heading = heading; }
    public String getFooter() { return footer; }
    public void setFooter(String footer) { this.footer = footer; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public Float getWeight() { return weight; }
    public void setWeight(Float weight) { this.weight = weight; }
}
