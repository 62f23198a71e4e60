/*
 * Mutable holder shared by the checkout flow and the order list. The cart fields are public and
 * read or written directly by callers, and products is the only one that also has a setter. The
 * order fields are private behind getters and setters.
 */
package com.qualaro.model;

import org.json.JSONObject;

import java.util.List;

/**
 * The cart on its way to checkout (AppState's current screen) and, from the orders API, one order.
 */
public class Screen {

    /**
     * A public field, so any caller holding this screen can replace or change the list in place.
     */
    public List<Product> products;
    public JSONObject extras;
    public String note;
    public String checkoutId;
    public String webUrl;
    /**
     * A primitive float, so a checkout whose total is never set reads as 0.
     */
    public float checkoutTotal;
    public List<PriceEntry> shippingRates;
    public String giftCardId;
    public String subtitleText;
    public String summary;
    public boolean active;

    private Address address;
    private String orderId;
    private String name;
    private String date;
    private String financialStatus;
    private String statusUrl;
    /**
     * Boxed, so an order whose total was never set returns null from getTotal, and a caller that
     * unboxes it must check for null first.
     */
    private Float total;

    public void setProducts(List<Product> products) { this.products = products; }
    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getFinancialStatus() { return financialStatus; }
    public void setFinancialStatus(String financialStatus) { this.financialStatus = financialStatus; }
    public String getStatusUrl() { return statusUrl; }
    public void setStatusUrl(String statusUrl) { this.statusUrl = statusUrl; }
    public Float getTotal() { return total; }
    public void setTotal(Float total) { this.total = total; }
}
