package com.qualaro.model;

/** A quantity price break: from count items on, each costs average. */
public class Rating {

    private int count;
    private float average;

    public Rating() {
    }

    /**
     * count is the lowest quantity the price applies to; count 10 with average 4.5 means 10 or
     * more items cost 4.5 each.
     */
    public Rating(int count, float average) {
        this.count = count;
        this.average = average;
    }

    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public float getAverage() { return average; }
    public void setAverage(float average) { this.average = average; }

    // The KartRocket parser's names
    public void setQuantity(int quantity) { this.count = quantity; }
    public void setPrice(float price) { this.average = price; }
}
