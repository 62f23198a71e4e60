package com.qualaro.model;

/** A shipping rate: currency = its handle, region = its title, amount = its price. */
public class PriceEntry {

    public String currency;
    public String region;
    /**
     * The price as a float; 0 until set.
     */
    public float amount;
}
