/*
 * Holds one review's author, title, text, date and rating as plain fields, each set on its own;
 * the date is kept as the string given, not parsed.
 */
package com.qualaro.model;

/** A product review. */
public class PriceTier {

    private String customerName;
    private String title;
    private String content;
    private String date;
    /**
     * A primitive float, so a review that was never rated reads as 0, not null.
     */
    private float rating;

    public String getCustomerName() { return customerName; }
    public void setCustomerName(String customerName) { this.customerName = customerName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public void setDate(String date) { this.date = date; }
    public float getRating() { return rating; }
    public void setRating(float rating) { this.rating = rating; }
}
