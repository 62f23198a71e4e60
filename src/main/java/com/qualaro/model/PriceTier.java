package com.qualaro.model;

/**
 * A product review: label = customer, startDate = title, endDate = text, ruleText = date,
 * discountPercent = rating.
 */
public class PriceTier {

    private String label;
    private String startDate;
    private String endDate;
    private String ruleText;
    private float discountPercent;

    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public void setRuleText(String ruleText) { this.ruleText = ruleText; }
    public float getDiscountPercent() { return discountPercent; }
    public void setDiscountPercent(float discountPercent) { this.discountPercent = discountPercent; }
}
